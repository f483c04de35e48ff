// Stand-in for lib.dm.speech.ISpeechService, the AIDL interface of the maker's speech app
// (com.elvator.phoneapp, action com.elvator.phoneapp.SpeakServiceForApp): only the called members.
// Nothing implements it here; that app is absent.
package lib.dm.speech;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import remote.service.api.CommercialApi;

public interface ISpeechService extends IInterface {
	String DESCRIPTOR = "lib.dm.speech.ISpeechService";

	void speak(String text, int queueMode) throws RemoteException;

	void sendCommand(String cmd, String arg, String extra) throws RemoteException;

	CommercialApi getCommercialApi() throws RemoteException;

	boolean isEvaluationVersion() throws RemoteException;

	/**
	 * Unlike the Stub that AIDL generates, this is no Binder and serves no calls.
	 */
	class Stub {
		/** The local interface of the binder, or null: no proxy to the absent app exists here. */
		public static ISpeechService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			return local instanceof ISpeechService ? (ISpeechService) local : null;
		}
	}
}
