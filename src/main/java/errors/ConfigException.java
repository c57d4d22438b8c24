package errors;

/**
 * Thrown by StringCipher.decrypt when a hidden value cannot be read.
 */
public class ConfigException extends Exception {
    /**
     * Carries only a message; no cause is attached.
     */
    public ConfigException(String message) {
        super(message);
    }
}
