package unnamed;

// Class: unnamed.ResultListener
public interface ResultListener {
	void onResult(RadioChoiceItem item);
}
