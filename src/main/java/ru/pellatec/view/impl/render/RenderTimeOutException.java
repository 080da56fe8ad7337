/*
 * Checked exception that carries a message and a fixed serialization id.
 */
package ru.pellatec.view.impl.render;

public class RenderTimeOutException extends Exception {
    private static final long serialVersionUID = 8181769163720645407L;

    public RenderTimeOutException(String message) {
        super(message);
    }
}
