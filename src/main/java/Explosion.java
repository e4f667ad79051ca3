/**
 * Position plus an animation frame; idle while frame is outside the explosion frames.
 */
public class Explosion {
	float x,y;
	byte frame;
	final void set(float x,float y,byte frame){
		this.x=x;this.y=y;
		this.frame=frame;
	}
}
