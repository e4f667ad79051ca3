/**
 * Pair of bytes; set replaces both values together.
 */
public class Arry {

	byte type,frame;
	final void set(byte type,byte frame){
		this.type=type;
		this.frame=frame;
	}
}
