/*
 * Pulls one body toward a target point through a spring-damper soft constraint with a capped
 * force. Each step solveVelocity must run first. It derives the softness terms, the inverse mass
 * matrix and the position bias from frequency, damping and the body's mass, and warm-starts the
 * body with the impulse accumulated so far. applyImpulse then uses those values to compute, clamp
 * and apply an impulse correction, and it overwrites the solverMatrix vector from construction as
 * scratch space.
 */
package physics.joint;

import app.physics.Body;
import app.physics.PhysicsWorld;
import geometry.Mat22;
import geometry.Vec2;

/**
 * SoftJoint class
 */
public class SoftJoint {
    private final Vec2 anchorRotated = new Vec2();

    private final Vec2 offsetWorld = new Vec2();

    /**
     * SolverMatrix
     */
    public final Vec2 solverMatrix;

    private final Vec2 localAnchor = new Vec2();

    /**
     * Impulse accumulated across calls. Nothing in this class resets it, so it carries over
     * between steps for warm starting.
     */
    private final Vec2 impulse = new Vec2();

    private final Mat22 invMassMatrix = new Mat22();

    /**
     * joint
     */
    public SoftJoint nextSoftJoint = null;

    /**
     * joint
     */
    public SoftJoint prevSoftJoint = null;

    /**
     * bodyA
     */
    private Body bodyA;

    /**
     * bodyB
     */
    private Body bodyB;

    private float gamma = 0.00f;

    /**
     * After solveVelocity this holds the reciprocal of timeStep*(b+k), the softness term that is
     * added to the matrix diagonal and to the impulse feedback.
     */
    private float effectiveMass = 0.00f;

    /**
     * Set from body.invMass in solveVelocity and used as the velocity gain for impulses.
     */
    private float stepSize;

    private float timeStep;

    private float frequency;

    private float dampingRatio;

    private float maxForce;

    /**
     * edgeA
     */
    public JointEdge edgeA;

    /**
     * edgeB
     */
    public JointEdge edgeB;

    /**
     * isWarmStarted
     */
    public boolean warmStarted;

    private SoftJoint(Vec2 gravity, SoftJointDef def) {
        this.solverMatrix = gravity;
        bodyA = def.bodyA;
        bodyB = def.bodyB;
        warmStarted = false;
        edgeA = new JointEdge();
        edgeB = new JointEdge();
        // If frequency, maxForce or damping is negative, neither the anchor nor the parameters are
        // copied and they stay 0; with maxForce 0, every impulse is later clamped to zero.
        if (!(def.frequencyHz < 0.0f || def.maxForce < 0.0f || def.dampingRatio < 0.0f)) {
            this.localAnchor.set(def.localAnchor);
            // anchorRotated is the anchor relative to bodyB's position at creation, so bodyB must
            // be non-null whenever the parameters are valid.
            this.anchorRotated.set(this.localAnchor).sub(bodyB.getPosition());
            this.maxForce = def.maxForce;
            this.frequency = def.frequencyHz;
            this.dampingRatio = def.dampingRatio;
        }
    }

    public static SoftJoint create(PhysicsWorld world, SoftJointDef def) {
        return new SoftJoint(world.getGravity(), def);
    }

    public final Body getBodyA() {
        return this.bodyA;
    }

    public final Body getBodyB() {
        return this.bodyB;
    }

    /**
     * velocity
     */
    public void solveVelocity(Body body, float timeStep) {
        this.stepSize = body.invMass;
        this.timeStep = timeStep;
        // angular frequency: frequency * 2 * PI
        float m = this.frequency * 6.2831855f;
        float b = 2.0f * body.getMass() * this.dampingRatio * m;
        float k = body.getMass() * (m * m) * timeStep;
        float temp = b + k;
        // b is the damping coefficient and k is the stiffness already multiplied by timeStep. For
        // a near-zero sum, effectiveMass is not reassigned and keeps its prior value.
        if (temp > 1.1920929e-07f) {
            this.effectiveMass = timeStep * (temp);
        }
        if (this.effectiveMass != 0.0f) {
            this.effectiveMass = 1.0f / this.effectiveMass;
        }
        // With effectiveMass now 1/(timeStep*(b+k)), gamma = k/(timeStep*(b+k)) sets how much of
        // the position error becomes velocity bias.
        this.gamma = k * this.effectiveMass;
        // Only the diagonal is written before inverting, for example invMass 0.5 plus 0.5 gives 1,
        // whose inverse is 1.
        this.invMassMatrix.col1.x = this.stepSize + this.effectiveMass;
        this.invMassMatrix.col2.y = this.stepSize + this.effectiveMass;
        this.invMassMatrix.invert();
        // offsetWorld = gamma*(center - anchorRotated - localAnchor), the scaled distance from the
        // body centre to the target point.
        this.offsetWorld.set(body.center).sub(this.anchorRotated).sub(this.localAnchor).mul(this.gamma);
        // Warm start: the impulse kept from earlier steps is reapplied at once, scaled by the
        // inverse mass.
        body.linearVelocity.x = body.linearVelocity.x + this.stepSize * this.impulse.x;
        body.linearVelocity.y += this.stepSize * this.impulse.y;
    }

    public void setDampingRatio(float ratio) {
        this.dampingRatio = ratio;
    }

    public void setFrequency(float frequency) {
        this.frequency = frequency;
    }

    public void setLocalAnchor(Vec2 anchor) {
        this.localAnchor.set(anchor);
    }

    /**
     * applyImpulse
     */
    public void applyImpulse(Body body) {
        this.solverMatrix.set(this.impulse);
        // solverMatrix becomes -(effectiveMass*impulse + offsetWorld + velocity), the velocity
        // error that the inverted matrix turns into an impulse increment.
        this.solverMatrix.mul(this.effectiveMass).add(this.offsetWorld).add(body.linearVelocity).negate();
        Mat22.mulToOut(this.invMassMatrix, this.solverMatrix, this.solverMatrix);
        float oldImpulseX = this.impulse.x;
        float oldImpulseY = this.impulse.y;
        this.impulse.add(this.solverMatrix);
        // The accumulated impulse is capped at timeStep*maxForce. For example, maxForce 10 at
        // timeStep 0.1 caps its length at 1, so (3,4) is scaled to (0.6,0.8). With the default
        // Float.MAX_VALUE the square overflows to infinity and no cap applies.
        float maxImpulse = this.timeStep * this.maxForce;
        float impulseLenSq = this.impulse.x * this.impulse.x + this.impulse.y * this.impulse.y;
        if (impulseLenSq > maxImpulse * maxImpulse) {
            this.impulse.mul(maxImpulse / (float) Math.sqrt(impulseLenSq));
        }
        // Only the change in the accumulated impulse is added to the velocity, because earlier
        // parts were applied already.
        this.solverMatrix.x = this.impulse.x - oldImpulseX;
        this.solverMatrix.y = this.impulse.y - oldImpulseY;
        body.linearVelocity.add(solverMatrix.mul(this.stepSize));
    }
}
