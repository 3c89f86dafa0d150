package velravan.alexey.myad;

/**
 * One of the maker's games to advertise. Its picture is the drawable imgResId, or, when that is 0,
 * the file fileName in the app's files folder.
 */
public class MyGame {
	String packageName;
	String name;
	String opisanie;
	int imgResId;
	String fileName;

	public MyGame(String packageName, String name, String opisanie, int imgResId, String fileName) {
		this.packageName = packageName;
		this.name = name;
		this.opisanie = opisanie;
		this.imgResId = imgResId;
		this.fileName = fileName;
	}
}
