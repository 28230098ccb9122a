/*
 * Logs the Firebase Instance ID token to standard output whenever Firebase reports a refresh; the
 * token is not stored or sent anywhere in this code.
 */
package qa.ooredoo.ooredootv.firebase;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {
    String TAG = "FIREBASE TEST : ";

    @Override
    public void onTokenRefresh() {

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        System.out.println(""+TAG +" Refreshed token: " + refreshedToken);
    }
}
