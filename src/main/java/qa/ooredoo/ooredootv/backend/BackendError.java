/*
 * Groups two public integer error-code constants, with no instances or behaviour.
 */
package qa.ooredoo.ooredootv.backend;

public class BackendError {

    public static final int ACCESS_IB_ERROR = 85983240;
    public static final int DEVICE_BIND_FAILED = 33620483;
}
