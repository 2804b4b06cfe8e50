package ca.lanteria.mobile.pageddragdropgrid;

/**
 * Interface to receive call backs about certain state changes.
 */
public interface DragStateListener {
	
	void onDragStart();
	
	void onDragEnd();
	
	int getDragState();
	
	void onDropAccepted();
	
	void onPageTurn();
	
	boolean isAnimating();
	
	boolean isDragging();
}
