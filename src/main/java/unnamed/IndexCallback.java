package unnamed;

public interface IndexCallback {
  void onIndexSelected2(int index);
}
