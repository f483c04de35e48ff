// Stand-in for remote.service.api.CommercialApi, the licence interface of the maker's speech app
// (com.elvator.phoneapp): only the called member. Nothing implements it here; that app is absent.
package remote.service.api;

import android.os.RemoteException;

public interface CommercialApi {
	boolean isCommercial() throws RemoteException;
}
