/*
 * An empty class with only a no-argument constructor and no state.
 */
package ralrarex.android.system;

public class SystemStub
{
	public SystemStub ()
	{
		
	}

}
