package gui.swing;

import java.awt.Component;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;

/**
 * Listener for drag and drop on a component; subclasses implement the listener methods.
 */
public abstract class Droppable implements DropTargetListener, DragGestureListener {

	/** The component that receives the drops */
	protected Component component;

	/**
	 * Makes the component a drop target for this listener.
	 */
	public void setComponent(Component component) {
		this.component = component;
		new DropTarget(component, this);
	}
}
