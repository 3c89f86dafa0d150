/*
 * Stand-in for the maker's game server (a game's server is not rebuilt): it speaks the protocol of
 * MyServices.NetServices and AD_Loader, one request line and one reply line a connection, and keeps
 * its players in memory. The games it advertises are the data files in games/ beside it:
 * games.txt (package|name|description a line) and package.png.
 *
 * Start: java stubs/server/gameserver/GameServer.java PORT [GAMES_FOLDER]
 */
package gameserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

public class GameServer extends Thread {

	static final String END_OF_STRING = "|?!|!|!?|";
	static final int TOP = 10;

	private final ServerSocket serverSocket;
	private final File gamesFolder;
	/** Players by package and device id, in the order they first came. */
	private final Map<String, Player> players = new LinkedHashMap<>();

	static class Player {
		final String packageName;
		String login = "";
		int gameScore;
		final Map<String, Integer> levelScores = new HashMap<>();

		Player(String packageName) {
			this.packageName = packageName;
		}
	}

	public GameServer(int port, File gamesFolder) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.gamesFolder = gamesFolder;
		setName("GameServer");
		setDaemon(true);
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void close() throws IOException {
		serverSocket.close();
	}

	@Override
	public void run() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket socket = serverSocket.accept();
				new Thread(() -> answer(socket)).start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void answer(Socket socket) {
		try (Socket s = socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			String line = in.readLine();
			if (line == null || !line.endsWith(END_OF_STRING)) {
				return;
			}
			String[] request = line.substring(0, line.length() - END_OF_STRING.length()).split("\\|", -1);
			Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
			out.write(reply(request) + END_OF_STRING + "\n");
			out.flush();
		} catch (IOException | RuntimeException e) {
			System.err.println("GameServer: " + e);
		}
	}

	public synchronized String reply(String[] request) throws IOException {
		switch (request[0]) {
		case "check_name":
			// check_name|name|package: "0" when a player of that package has that login
			for (Player p : players.values()) {
				if (p.packageName.equals(request[2]) && p.login.equalsIgnoreCase(request[1])) {
					return "check_name|0";
				}
			}
			return "check_name|1";
		case "game_rate":
			// game_rate|deviceId|login|package|gameScore
			return "game_rate" + rates(record(request), p -> p.gameScore, null);
		case "level_rate": {
			// level_rate|deviceId|login|package|gameScore|level|levelScore
			Player player = record(request);
			String level = request[5];
			player.levelScores.put(level, Integer.parseInt(request[6]));
			return "level_rate" + rates(player, p -> p.levelScores.get(level), level);
		}
		case "my_ad":
			return "my_ad" + games(request[1]);
		default:
			return request[0];
		}
	}

	private Player record(String[] request) {
		Player player = players.computeIfAbsent(request[3] + "|" + request[1], k -> new Player(request[3]));
		player.login = request[2];
		player.gameScore = Integer.parseInt(request[4]);
		return player;
	}

	/**
	 * "|position|name|score" for the top players of the asker's package by score, then the
	 * asker's own row. With a level only players with a score on that level are ranked.
	 */
	private String rates(Player asker, ToIntFunction<Player> score, String level) {
		List<Player> ranked = new ArrayList<>();
		for (Player p : players.values()) {
			if (p.packageName.equals(asker.packageName) && (level == null || p.levelScores.containsKey(level))) {
				ranked.add(p);
			}
		}
		ranked.sort(Comparator.comparingInt(score).reversed());
		StringBuilder reply = new StringBuilder();
		for (int i = 0; i < Math.min(TOP, ranked.size()); i++) {
			reply.append(row(i + 1, ranked.get(i), score));
		}
		return reply.append(row(ranked.indexOf(asker) + 1, asker, score)).toString();
	}

	private static String row(int position, Player p, ToIntFunction<Player> score) {
		return "|" + position + "|" + p.login + "|" + score.applyAsInt(p);
	}

	/** "|package|name|description|PNG in Base64" for each advertised game but the asker. */
	private String games(String askingPackage) throws IOException {
		StringBuilder reply = new StringBuilder();
		for (String line : Files.readAllLines(new File(gamesFolder, "games.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] game = line.split("\\|");
			if (game.length < 3 || game[0].equals(askingPackage)) {
				continue;
			}
			byte[] png = Files.readAllBytes(new File(gamesFolder, game[0] + ".png").toPath());
			reply.append('|').append(line).append('|').append(Base64.getEncoder().encodeToString(png));
		}
		return reply.toString();
	}

	public static void main(String[] args) throws IOException {
		File games = new File(args.length > 1 ? args[1] : "stubs/server/gameserver/games");
		GameServer server = new GameServer(Integer.parseInt(args[0]), games);
		System.out.println("GameServer listening on 127.0.0.1:" + server.getPort());
		server.run();
	}
}
