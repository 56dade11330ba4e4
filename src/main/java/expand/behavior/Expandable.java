package expand.behavior;

/** A view that can be expanded and collapsed; ExpandHelper keeps its state. */
public interface Expandable {
}
