/*
 * Keeps bodies and soft joints in two doubly linked lists and moves them forward one time step at
 * a time. createBody and createJoint push new entries at the list heads. createJoint also threads
 * each joint into both bodies' edge lists, so a body can reach its joints and the body on the
 * other side. step runs solve, which clears per-step flags and then integrates each awake body not
 * of type 0 once: force and damping change velocity, joints reached from that body apply impulses,
 * and the new velocity moves position. destroyBody removes a body's joints before unlinking the
 * body itself.
 */
package app.physics;

import physics.common.DebugLog;
import physics.common.Vec2;

import physics.joint.JointEdge;
import physics.joint.SoftJoint;
import physics.joint.SoftJointDef;

public class PhysicsWorld {

    /**
     * getGravity returns this same object, so a caller that changes the returned vector changes
     * the world's value.
     */
    private final Vec2 gravity;

    // body list head
    private Body bodies;
    // joint list head
    private SoftJoint joints;

    /**
     * These counts follow the list sizes; destroyBody and destroyJoint return early without doing
     * anything when their count is zero or below.
     */
    private int bodyCount;
    private int jointCount;

    public PhysicsWorld() {
        this(new Vec2());
    }

    public PhysicsWorld(Vec2 gravity) {
        this.gravity = gravity;

        this.bodies = null;
        this.joints = null;

        this.bodyCount = 0;
        this.jointCount = 0;
    }

    private void dumpBodies() {
        for (Body b = this.bodies; b != null; b = b.next) {
            DebugLog.debug("world has body ====>>> " + b);
        }
    }

    /**
     * Each body is solved at most once per step because visited flags are cleared here and set
     * after a body is solved. The warmStarted flags make each joint act at most once per step.
     */
    private void solve(float dt) {
        // reset all visited and warm-started flag
        for (Body b = bodies; b != null; b = b.next) {
            b.visited = false;
        }
        // The head is the newest joint and prevSoftJoint leads to older ones, so this walk covers
        // every joint.
        for (SoftJoint j = joints; j != null; j = j.prevSoftJoint) {
            j.warmStarted = false;
        }


        // for each body in the world
        for (Body seed = this.bodies; seed != null; seed = seed.next) {
            // skip bodies that are already visited, not awake or of type 0
            if (seed.visited || !seed.awake || seed.getType() == 0) continue;

            // solve one island
            solveIsland(seed, dt);
            // mark object visited
            seed.visited = true;

            // reset the force of the solved body
            seed.force.setZero();
        }
    }

    /**
     * Velocity is updated first from force and damping, then by joint impulses, and only then does
     * position move by that final velocity. Worked damping example: dt = 0.1 and linearDamping = 2
     * give a factor of 1 / 1.2, so a speed of 6 drops to 5. solve zeroes force after this call, so
     * a force has to be set again for every step it should act.
     */
    private void solveIsland(Body body, float dt) {
        body.prepareSolve();

        // apply external forces to objects in the island
        body.velocity.addLocal(body.force.mulLocal(body.invMass).mulLocal(dt));

        // apply damping
        // ODE: dv/dt + c * v = 0
        // Solution: v(t) = v0 * exp(-c * t)
        // Approximation used: v(t + dt) = v0 / (1 + c * dt)
        body.velocity.mulLocal(1.0f / (1.0f + dt * body.linearDamping));

        // warm starting impulses
        // walk joint constraints
        for (JointEdge je = body.jointEdges; je != null; je = je.next) {
            SoftJoint j = je.joint;
            // The flag is set before the other body is checked, so a joint whose other body is
            // already visited or asleep is skipped for the rest of this step, from either side.
            if (j.warmStarted) continue;
            j.warmStarted = true;

            Body other = je.body;
            if (other.visited || !other.awake) continue;
            // solveVelocity runs once, then applyImpulse runs four times, each time against this
            // body only.
            j.solveVelocity(body, dt);

            // apply the constraint impulse several times
            for (int k = 0; k < 4; ++k) {
                je.joint.applyImpulse(body);
            }
        }

        // update position
        body.position.x += body.velocity.x * dt;
        body.position.y += body.velocity.y * dt;

        body.finishSolve();
    }

    public Body createBody(Vec2 position, int type, int sort, float m, float d, String name) {
        // The body is pushed at the head, so solve visits the newest body first.
        final Body b = new Body(position, type, sort, m, d);
        b.setName(name);

        b.prev = null;
        b.next = bodies;

        if (bodies != null) {
            bodies.prev = b;
        }
        bodies = b;

        ++bodyCount;
        
        // Dumping walks the whole list, so it runs only when debug logging is on.
        if (DebugLog.isDebugEnabled()) {
            dumpBodies();
        }

        return b;
    }

    public SoftJoint createJoint(SoftJointDef jointDef) {
        SoftJoint j = SoftJoint.create(this, jointDef);
        // A null result from SoftJoint.create leaves both lists and the count untouched.
        if (j == null) {
            return null;
        }

        // The new joint becomes the head: it has no newer neighbour, and the old head now points
        // to it through nextSoftJoint.
        j.nextSoftJoint = null;
        j.prevSoftJoint = joints;

        if (joints != null) {
            joints.nextSoftJoint = j;
        }

        joints = j;

        ++jointCount;

        // link the joint edges into the edge lists of both bodies
        j.edgeA.joint = j;
        // edgeA sits in body A's list and names body B as the other body, and edgeB mirrors it, so
        // the loop in solveIsland finds the joint and its partner from either body.
        j.edgeA.body = j.getBodyB();
        j.edgeA.prev = null;
        j.edgeA.next = j.getBodyA().jointEdges;
        if (j.getBodyA().jointEdges != null) {
            j.getBodyA().jointEdges.prev = j.edgeA;
        }
        j.getBodyA().jointEdges = j.edgeA;


        j.edgeB.joint = j;
        j.edgeB.body = j.getBodyA();
        j.edgeB.prev = null;
        j.edgeB.next = j.getBodyB().jointEdges;
        if (j.getBodyB().jointEdges != null) {
            j.getBodyB().jointEdges.prev = j.edgeB;
        }
        j.getBodyB().jointEdges = j.edgeB;

        return j;
    }

    public void destroyBody(Body b) {
        // With bodyCount at zero or below, nothing happens at all, not even joint removal.
        if (bodyCount <= 0) return;

        // delete any joint attached
        JointEdge edge = b.jointEdges;
        while (edge != null) {
            // next is saved before destroyJoint because destroyJoint unlinks this edge and clears
            // its next pointer.
            JointEdge edgeTemp = edge.next;
            SoftJoint j = edge.joint;

            if (j != null) {
                destroyJoint(j);
            }
            b.jointEdges = edgeTemp;
            edge = edgeTemp;
        }

        // remove all attached joint edges
        b.jointEdges = null;

        // remove from linked list
        Body prev = b.prev;
        if (prev != null) {
            prev.next = b.next;
        }
        Body next = b.next;
        if (next != null) {
            next.prev = prev;
        }
        if (b == bodies) {
            bodies = next;
        }

        --bodyCount;
    }

    public void destroyJoint(SoftJoint j) {
        // With jointCount at zero or below, the joint stays in every list.
        if (jointCount <= 0) return;

        SoftJoint nextSoftJoint = j.nextSoftJoint;
        if (nextSoftJoint != null) {
            nextSoftJoint.prevSoftJoint = j.prevSoftJoint;
        }
        SoftJoint prevSoftJoint = j.prevSoftJoint;
        if (prevSoftJoint != null) {
            prevSoftJoint.nextSoftJoint = nextSoftJoint;
        }

        // Removing the head makes the next older joint the new head.
        if (j == joints) {
            joints = prevSoftJoint;
        }

        // disconnect from island graph
        Body bodyA = j.getBodyA();
        Body bodyB = j.getBodyB();

        // Each edge is unlinked from its own body's list, and that body's head pointer moves on
        // when the edge was first. Clearing prev and next afterward is why destroyBody saves next
        // before this call.
        JointEdge edgeA = j.edgeA;
        JointEdge edgePrev = edgeA.prev;
        if (edgePrev != null) {
            edgePrev.next = edgeA.next;
        }
        JointEdge edgeNext = edgeA.next;
        if (edgeNext != null) {
            edgeNext.prev = edgePrev;
        }
        if (edgeA == bodyA.jointEdges) {
            bodyA.jointEdges = edgeNext;
        }
        edgeA.prev = null;
        edgeA.next = null;

        edgeA = j.edgeB;
        edgePrev = edgeA.prev;
        if (edgePrev != null) {
            edgePrev.next = edgeA.next;
        }
        edgeNext = edgeA.next;
        if (edgeNext != null) {
            edgeNext.prev = edgePrev;
        }
        if (edgeA == bodyB.jointEdges) {
            bodyB.jointEdges = edgeNext;
        }
        edgeA.prev = null;
        edgeA.next = null;

        --jointCount;
    }

    public Vec2 getGravity() {
        return gravity;
    }

    public void step(float deltaTime) {
        // solve physics
        solve(deltaTime);
    }

}
