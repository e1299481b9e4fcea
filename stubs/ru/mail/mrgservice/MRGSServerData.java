/*
 * Stand-in for the MRGS SDK's server data and its delegate (not served). The game keeps MRGS
 * switched off.
 */
package ru.mail.mrgservice;

public class MRGSServerData {
	public interface MRGSServerDataDelegate {
		void loadServerDataDidFinished(MRGSMap data);

		void processNewData(int gamesAmount, int newsAmount);

		void loadPromoBannersDidFinished(MRGSMap banners);
	}
}
