package textreader;

/**
 * Told of study-mode changes of the reading view; TTSBookView only keeps it.
 */
public interface StudyModeListener {
}
