/*
 * Binary tree node with metadata, an element and left and right children, all null at first.
 */
package app.core;

public class TreeNode {
    public TreeMetadata metadata = null;
    public TreeValue element = null;
    public TreeNode right = null;
    public TreeNode left = null;
}
