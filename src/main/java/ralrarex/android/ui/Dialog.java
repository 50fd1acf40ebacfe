/*
 * A modal message box that blocks its caller: show posts construction of an AlertDialog to the
 * application's uiHandler, then polls the volatile waiting flag, which each button and the cancel
 * listener clear after storing a result code. setText sets the message and an optional
 * positive-button label from a tab-separated string.
 */
package ralrarex.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import ralrarex.android.util.Language;
import ralrarex.android.util.StringUtil;

public class Dialog
{
	/**
	 * Volatile because listeners on the dialog's thread clear it while show polls it on the
	 * calling thread.
	 */
	volatile boolean 							waiting;
	
	String                    title;
		
	String                    text;		
	String									secondaryText;
	
	/**
	 * Kinds 3 and 4 select the yes/no and yes/no/cancel layouts in show.
	 */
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
	 * Returns the button code: 4 (yes) for the positive button, 8 (no), 2 (cancel) or 1 (OK).
	 * Kind 3 asks yes/no and kind 4 yes/no/cancel; other kinds show OK, plus a positive button
	 * only when setText got a second tab-separated part, which also labels the positive button.
	 * Cancelling the dialog answers cancel for kind 4, no for kind 3 and OK otherwise.
	 */
	public final int 		        show                ()
	{
		IApplication application = IApplication.getInstance();			

		// Reset on every call, so a result from an earlier show is never returned.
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
				
				final boolean yesNo = (kind == 3 || kind == 4);
				
				if ((secondaryText != null && secondaryText.length () > 0) || yesNo)
				{
					// Without a second text part, the positive button falls back to a fixed label.
					String label = (secondaryText != null && secondaryText.length () > 0) ? secondaryText : "\u662f";
					
					dialog.setPositiveButton (label, new DialogInterface.OnClickListener ()
					{
						public void onClick (DialogInterface dialog, int which)
						{			
							result    = 4;
							
							waiting   = false;
						}
					}
					);
				}
				
				dialog.setNegativeButton (yesNo ? "\u5426" : "OK", new DialogInterface.OnClickListener ()
				{
		    		public void onClick (DialogInterface dialog,int which)
		      	{					    		   		
		      		result    = yesNo ? 8 : 1;
							
							waiting   = false;
		      	}
					}
				);					
				
				if (kind == 4)
				{
					dialog.setNeutralButton ("\u53d6\u6d88", new DialogInterface.OnClickListener ()
					{
						public void onClick (DialogInterface dialog, int which)
						{
							result    = 2;
							
							waiting   = false;
						}
					}
					);
				}
				
				dialog.setOnCancelListener (new DialogInterface.OnCancelListener ()
				{
					public void onCancel (DialogInterface dialog)
					{
						result    = (kind == 4) ? 2 : (yesNo ? 8 : 1);
						
						waiting   = false;
					}
				}
				);
				
				dialog.show();
			}
		}
		);
		
		// Must not be called on the uiHandler's own thread, where the posted dialog could never
		// run and this loop would not end.
		while (waiting)
			IApplication.waitObject (1);

		return  result;		
	}
	
	public final void                 setText             ( String text )
	{
		// For "A<br>B\tRetry", the first part is translated and then each <br> becomes a line
		// break, while "Retry" is used untranslated as the positive label.
		String[] texts = StringUtil.splitTrimmed (text, "\t");
		
		this.text = Language.translate (texts [0]);
		
		this.text = StringUtil.replaceAll (this.text, "<br>", "\n");
		
		secondaryText = null;
		
		if (1 < texts.length)
			secondaryText = texts [1];
	}
}
