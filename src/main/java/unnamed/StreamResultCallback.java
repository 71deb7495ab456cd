package unnamed;

public interface StreamResultCallback{
    public void onResult(String[] urls, int error);
}
