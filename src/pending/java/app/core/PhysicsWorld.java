/*
 * Keeps bodies and joints in intrusive doubly linked lists and advances them with step. New bodies
 * and joints are pushed onto the list heads. Each joint also links one TreeNode into each of its
 * two bodies' joint lists, so a body can walk its joints and reach the body at the other end. step
 * clears every inIsland mark, then calls solveIsland for each active body whose type is not 0. The
 * marks let each joint be solved at most once per step.
 */
package app.core;

public class PhysicsWorld {

    public Body bodyList;
    public int bodyCount;

    public Joint jointList;
    public int jointCount;

    public final Vec2 gravity;

    public PhysicsWorld() {
        this(new Vec2());
    }

    public PhysicsWorld(Vec2 gravity) {
        this.gravity = gravity;
        this.bodyList = null;
        this.jointList = null;
        this.bodyCount = 0;
        this.jointCount = 0;
    }

    /**
     * Prepends the body, so bodyList runs from newest to oldest and step visits bodies in that
     * order.
     */
    public Body createBody(Vec2 position, int type, int fixedRotation, float mass, float inertia, String id) {
        Body body = new Body(position, type, fixedRotation, mass, inertia);
        body.setId(id);
        body.prev = null;
        body.next = this.bodyList;
        if (this.bodyList != null) {
            this.bodyList.prev = body;
        }
        this.bodyList = body;
        ++this.bodyCount;
        if (DebugLog.isEnabled()) {
            logBodies();
        }
        return body;
    }

    public Joint createJoint(JointDef jointDef) {
        Joint j = Joint.create(this, jointDef);
        // A null from Joint.create leaves the lists and counts untouched.
        if (j == null) {
            return null;
        }
        j.prev = null;
        j.next = this.jointList;
        if (this.jointList != null) {
            this.jointList.prev = j;
        }
        this.jointList = j;
        ++this.jointCount;
        // nodeA goes into body A's joint list and names body B as its element. nodeB mirrors this,
        // so each body reaches the other through its own node.
        j.nodeA.metadata = j;
        j.nodeA.element = j.getBodyB();
        j.nodeA.left = null;
        j.nodeA.right = j.getBodyA().jointNodes;
        if (j.getBodyA().jointNodes != null) {
            j.getBodyA().jointNodes.left = j.nodeA;
        }
        j.getBodyA().jointNodes = j.nodeA;
        j.nodeB.metadata = j;
        j.nodeB.element = j.getBodyA();
        j.nodeB.left = null;
        j.nodeB.right = j.getBodyB().jointNodes;
        if (j.getBodyB().jointNodes != null) {
            j.getBodyB().jointNodes.left = j.nodeB;
        }
        j.getBodyB().jointNodes = j.nodeB;
        return j;
    }

    public void destroyBody(Body b) {
        // On an empty world the count guard makes this a no-op. Otherwise every attached joint is
        // destroyed before the body is unlinked from the world list.
        if (this.bodyCount <= 0) {
            return;
        }
        // Read the next node first: destroying the joint unlinks the current one.
        TreeNode next;
        for (TreeNode s = b.jointNodes; s != null; s = next) {
            next = s.right;
            Joint j = s.metadata;
            if (j != null) {
                destroyJoint(j);
            }
            b.jointNodes = next;
        }
        b.jointNodes = null;
        if (b.prev != null) {
            b.prev.next = b.next;
        }
        if (b.next != null) {
            b.next.prev = b.prev;
        }
        if (b == this.bodyList) {
            this.bodyList = b.next;
        }
        --this.bodyCount;
    }

    /**
     * Unlinks the joint from the world list, then unlinks each of its two nodes from its body's
     * joint list. If a node was at the head of that list, the head moves on to the next node.
     */
    public void destroyJoint(Joint j) {
        if (this.jointCount <= 0) {
            return;
        }
        if (j.prev != null) {
            j.prev.next = j.next;
        }
        if (j.next != null) {
            j.next.prev = j.prev;
        }
        if (j == this.jointList) {
            this.jointList = j.next;
        }
        Body b2 = j.getBodyA();
        Body b3 = j.getBodyB();
        if (j.nodeA.left != null) {
            j.nodeA.left.right = j.nodeA.right;
        }
        if (j.nodeA.right != null) {
            j.nodeA.right.left = j.nodeA.left;
        }
        if (j.nodeA == b2.jointNodes) {
            b2.jointNodes = j.nodeA.right;
        }
        j.nodeA.left = null;
        j.nodeA.right = null;
        if (j.nodeB.left != null) {
            j.nodeB.left.right = j.nodeB.right;
        }
        if (j.nodeB.right != null) {
            j.nodeB.right.left = j.nodeB.left;
        }
        if (j.nodeB == b3.jointNodes) {
            b3.jointNodes = j.nodeB.right;
        }
        j.nodeB.left = null;
        j.nodeB.right = null;
        --this.jointCount;
    }

    public final void logBodies() {
        Body b = this.bodyList;
        while (b != null) {
            DebugLog.log("world has body ====>>> " + b);
            b = b.next;
        }
    }

    public Vec2 getGravity() {
        return gravity;
    }

    public final void step(float dt) {
        Body b = this.bodyList;
        while (b != null) {
            b.inIsland = false;
            b = b.next;
        }
        Joint j = this.jointList;
        while (j != null) {
            j.inIsland = false;
            j = j.next;
        }
        b = this.bodyList;
        while (b != null) {
            // Bodies of type 0, inactive bodies and bodies already solved in this step are
            // skipped.
            if (b.inIsland || !b.active || b.getType() == 0) {
                b = b.next;
            } else {
                solveIsland(b, dt);
                b.inIsland = true;
                // Force is cleared after each solve, so an applied force acts for one step only.
                b.force.setZero();
                b = b.next;
            }
        }
    }

    public final void solveIsland(Body b1, float dt) {
        b1.prepareStep();
        // Velocity gains force times inverse mass times dt, then is divided by 1 + damping times
        // dt. With damping 0.5 and dt 0.1, velocity is scaled by 1/1.05, about 0.952.
        b1.velocity.add(b1.force.mul(b1.invMass).mul(dt));
        b1.velocity.mul(1.0f / (b1.damping * dt + 1.0f));
        TreeNode node = b1.jointNodes;
        while (node != null) {
            Joint j = node.metadata;
            // A marked joint was already reached from its other body this step. The joint is
            // marked even when its other body is solved or inactive, so it is never revisited.
            if (j.inIsland) {
                node = node.right;
            } else {
                j.inIsland = true;
                Body b2 = node.element;
                if (b2.inIsland || !b2.active) {
                    node = node.right;
                } else {
                    j.prepare(b1, dt);
                    // After one prepare, the joint is solved four times against b1. This happens
                    // only when the other body is active and not yet solved.
                    for (int i = 0; i < 4; ++i) {
                        node.metadata.solve(b1);
                    }
                    node = node.right;
                }
            }
        }
        // Position advances with the velocity left after the joint solves.
        b1.position.x += b1.velocity.x * dt;
        b1.position.y += b1.velocity.y * dt;
        b1.finishStep();
    }

    public void update(float dt) {
        step(dt);
    }

}
