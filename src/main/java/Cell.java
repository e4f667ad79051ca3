/**
 * One grid cell, its type and animation frame; set replaces both values together.
 */
public class Cell {

	byte type,frame;
	final void set(byte type,byte frame){
		this.type=type;
		this.frame=frame;
	}
}
