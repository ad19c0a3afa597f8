/*
 * Holds the settings read when a SoftJoint is built; the defaults put the target at the origin,
 * with effectively unlimited force, 6 Hz stiffness and 0.8 damping.
 */
package physics.joint;

import app.physics.Body;
import geometry.Vec2;

public class SoftJointDef {
    /**
     * bodyA
     */
    public Body bodyA;

    /**
     * bodyB
     */
    public Body bodyB;

    public final Vec2 localAnchor = new Vec2();

    public float maxForce;

    public float frequencyHz;

    public float dampingRatio;

    public SoftJointDef() {
        this.localAnchor.set(0.0f, 0.0f);
        this.maxForce = Float.MAX_VALUE;
        this.frequencyHz = 6.0f;
        this.dampingRatio = 0.8f;
    }
}
