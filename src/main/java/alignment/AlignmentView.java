package alignment;

/** The alignment screen's view options the survey tracker is built with; it reads none of them yet. */
public class AlignmentView {
}
