/*
 * Callback whose single method receives an array of permission strings and an integer request
 * code.
 */
package unnamed;

public interface StreamResultCallback{
    public void onResult(String[] permissions, int requestCode);
}
