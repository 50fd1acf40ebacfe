package ralrarex.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import ralrarex.android.util.Language;
import ralrarex.android.util.StringUtil;

/**
 * Message box shown through uiHandler; show blocks the caller until it is answered.
 */
public class Dialog
{
	boolean 							waiting;
	
	String                    title;
		
	String                    text;		
	String									secondaryText;
	
	int 	 								  kind;
	int 											colour;
	
	int                        result;
	
	Font									  font;

	
	
	public                  Dialog             (int kind, String title)
	{
		this.kind    = kind;
		this.title   = Language.translate (title);
		
		font        = new Font ();
		
		text        = "";
		
		colour      = Graphics.defaultAnchor ();		
		
		result 			= -1;
	}
	
	/**
	 * Returns 1 for the secondary button and 0 for OK or cancel. The secondary button appears only
	 * when setText got a second tab-separated part.
	 */
	public final int 		        show                ()
	{
		IApplication application = IApplication.getInstance();			

		result    = -1;		
		waiting   = true;		
		
		application.uiHandler.post (new Runnable ()
		{
			public void run()
			{
				final AlertDialog.Builder dialog = new AlertDialog.Builder (IApplication.getInstance ());				
				
				if (title != null)
				{                    
					dialog.setTitle (title);
				}
				
				dialog.setMessage (text);
				
				if (secondaryText != null && secondaryText.length () > 0)
				{
					dialog.setPositiveButton (secondaryText, new DialogInterface.OnClickListener ()
					{
						public void onClick (DialogInterface dialog, int which)
						{			
							result    = 1;
							
							waiting   = false;
						}
					}
					);
				}
				
				dialog.setNegativeButton ("OK", new DialogInterface.OnClickListener ()
				{
		    		public void onClick (DialogInterface dialog,int which)
		      	{					    		   		
		      		result    = 0;
							
							waiting   = false;
		      	}
					}
				);					
				
				dialog.setOnCancelListener (new DialogInterface.OnCancelListener ()
				{
					public void onCancel (DialogInterface dialog)
					{
						result    = 0;
						
						waiting   = false;
					}
				}
				);
				
				dialog.show();
			}
		}
		);
		
		while (waiting)
			IApplication.waitObject (1);

		return  result;		
	}
	
	/**
	 * The part before the first tab is translated and has <br> turned into newlines; the second
	 * part becomes the button label untranslated. "Retry?\tYes" gives message "Retry?" and button
	 * "Yes". Further parts are ignored.
	 */
	public final void                 setText             ( String text )
	{
		String[] texts = StringUtil.splitTrimmed (text, "\t");
		
		this.text = Language.translate (texts [0]);
		
		this.text = StringUtil.replaceAll (this.text, "<br>", "\n");
		
		secondaryText = null;
		
		if (1 < texts.length)
			secondaryText = texts [1];
	}
}
