package ralrarex.android.io;

/**
 * @hide
 */
public class Placeholder {
}
