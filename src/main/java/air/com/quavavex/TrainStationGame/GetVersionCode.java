/*
 * Prints a fixed version string to standard output when run.
 */
package air.com.quavavex.TrainStationGame;

public class GetVersionCode {

	
	public static void main(String[] args) {
		
		String versionCode = "0.0.108";
		System.out.println(versionCode);

	}

}
