// Stand-in for the Agama EMP client SDK's exception (tv.agama.emp.client.exception.AgamaException);
// thrown by the stand-in EMPClient when its configuration string cannot be used.
package tv.agama.emp.client.exception;

public class AgamaException extends Exception {

    public AgamaException(String message) {
        super(message);
    }
}
