package ralrarex.android.form;

import java.io.IOException;

import ralrarex.android.surface.TouchValueAccessor;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.Graphics;

/*
 * FormBase.java
 *
 * Base class of the individual screens (forms) of an application.
 * Forms are handled by a FormManager.
 */
public abstract class FormBase implements TouchValueAccessor {
	/** current state of the form */
	protected int state;

	/** @hide */
	protected FormManager manager;

	public int extra;
	
	/** the first text passed to the canvas by showMessage */
	protected String title = "";
	/** the second text passed to the canvas by showMessage */
	public String message = "";
	/** the number associated with the form */
	protected int kind = 0;
	
	/**
	 * Constructs Form with the specified kind
	 * 
	 * @param _kind
	 *            The ID Number associated with the Form
	 */
	public FormBase(int _kind) {
		kind = _kind;
	}

	/**
	 * Called to initialize the Form; does nothing by default
	 */
	public void onInit() {
	}

	/**
	 * Gets the title of the Form
	 * 
	 * @return the title of the Form
	 * @see #title
	 */
	public final String getTitle() {
		return title;
	}

	/**
	 * Checks if the Form is managed
	 * 
	 * @return True if managed, false if not
	 */
	public final boolean isManaged() {
		// A form is managed only while it has a manager and FormManager.isNotClosed still accepts
		// it; a form never given a manager is never managed.
		return (manager == null) ? false : FormManager.isNotClosed(this);
	}

	/**
	 * Gets the kind of the Form
	 * 
	 * @return The number associated with the Form
	 */
	public final int getKind() {
		return kind;
	}

	/**
	 * Gets the mode of the Form; forms with modes (the game form) override it
	 * 
	 * @return 0 by default
	 */
	public int getMode() {
		return 0;
	}

	/**
	 * Checks to see if the Form is visible
	 * 
	 * @return true if the form is visible, false if not
	 */
	public final boolean isShown() {
		// States 1, 2 and 3 count as visible; any other value, including the initial 0, does not.
		return (state == 3 || state == 1 || state == 2);
	}

	// Drawing
	/**
	 * Defines the appearance and positioning of the Form and its components
	 * 
	 * @param g
	 *            The <code>Graphics</code> object to use for drawing a Form
	 */
	public abstract void draw(Graphics g);

	/**
	 * The Form will determine the visible loading procedures
	 * 
	 * @return true on success, false on fail
	 * @throws IOException
	 *             Thrown I/O error occurs
	 */
	public abstract boolean load() throws IOException;

	/**
	 * Close the specified Form and open the specified one on the top of it
	 * 
	 * @param newForm
	 *            The Form to be added to the top
	 * @return True on success, false on fail
	 */
	public final boolean replaceWith(FormBase newForm) {
		// Without a manager nothing is opened, yet true is still returned, so the result does not
		// show whether the replacement happened.
		if (manager != null) {
			manager.openForm(this, newForm);
		}
		return true;
	}

	/**
	 * The Form will determine the opening procedures (done in subclasses)
	 * 
	 * @return true on success, false on fail
	 * @throws IOException
	 *             Thrown when I/O error occurs
	 * @throws InterruptedException
	 *             Thrown when the Form is slept, and then interrupted
	 */
	public abstract boolean process() throws IOException, InterruptedException;

	/**
	 * Checks to see if the Form is able to close
	 * 
	 * @return True by default
	 */
	public boolean canClose() {
		return true;
	}

	/**
	 * Updates the Form
	 * 
	 * @return True on success, false on fail
	 */
	public abstract boolean update();

	/**
	 * Stores the two texts as title and message and shows them as the left and right soft keys.
	 */
	public final void showMessage(String left, String right) {
		// Outside a manager the texts are dropped: title and message keep their old values and the
		// soft keys are untouched.
		if (isManaged()) {
			title = left;
			message = right;
			Canvas.getInstance().setSoftKeys(left,right);
		}
	}
	/**
	 * Performs the specific actions for a given input
	 * 
	 * @return True on success, false on fail
	 * @see #update()
	 */
	public abstract boolean handleInput();

	/**
	 * Closes the Form
	 * 
	 * @return True on success, false on fail
	 */
	public boolean close() {
		// Returns true even when no manager was set and nothing was closed; canClose is not
		// consulted here.
		if (manager != null) {
			manager.closeForm(this);
		}
		return true;
	}

}
