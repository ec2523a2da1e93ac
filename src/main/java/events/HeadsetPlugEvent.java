package events;

/**
 * Bluetooth permission for auto start was granted; the audio settings turn the row on.
 */
public class HeadsetPlugEvent {
}
