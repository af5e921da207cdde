/**
 * Book conditions whose ordinals 0, 1 and 2 are compared numerically on return.
 */
public enum BookState {
    normal, damaged, lost;
}
