package solvinix.com.pojo;

/**
 * Held by SVRSettings; the server settings give it no values and nothing reads it.
 */
public class DarkBusinessSettings {
}
