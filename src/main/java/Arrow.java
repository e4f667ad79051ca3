/**
 * Position plus a direction byte; set overwrites all three fields in one call.
 */
public class Arrow {
	float x,y;
	byte direction;
	final void set(float x,float y,byte direction){
		this.x=x;this.y=y;
		this.direction=direction;
	}
}
