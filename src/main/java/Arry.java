/**
 * Pair of bytes; set replaces both values together.
 */
public class Arry {

	byte first,second;
	final void set(byte first,byte second){
		this.first=first;
		this.second=second;
	}
}
