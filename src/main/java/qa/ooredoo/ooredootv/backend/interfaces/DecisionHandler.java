/*
 * Callback interface that receives a single boolean pass-or-fail decision.
 */
package qa.ooredoo.ooredootv.backend.interfaces;

public interface DecisionHandler {
    void didPass(boolean pass);
}
