package physics.joint;

import app.physics.Body;

/**
 * Joint edge
 */
public class JointEdge {
    /**
     * The body is a null value
     */
    public Body body = null;

    /**
     * Joint is a null value
     */
    public SoftJoint joint = null;

    /**
     * Previous null value
     */
    public JointEdge prev = null;

    /**
     * Next null value
     */
    public JointEdge next = null;
}
