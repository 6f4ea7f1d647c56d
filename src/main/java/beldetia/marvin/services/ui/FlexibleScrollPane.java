package beldetia.marvin.services.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * FlexibleScrollPane is a scrollpane that can be resized.
 */
public class FlexibleScrollPane extends JScrollPane {

    /**
     * horizontal
     */
    public static final int HORIZONTAL = 0;

    /**
     * vertical
     */
    public static final int VERTICAL = 1;

    /**
     * the scroll bar size
     */
    public static final int SCROLLBAR_SIZE = 16;

    private int orientation;

    private Component view;


    /**
     * creates a scrollpane with the given orientation
     * and the given view
     * @param orientation {@link #HORIZONTAL} or {@link #VERTICAL}
     * @param view the non-null view to scroll
     */
    public FlexibleScrollPane(final int orientation, final Component view) {

        // VERTICAL hides the vertical scroll bar and always shows the horizontal one; HORIZONTAL
        // does the reverse.
        super(
                ((orientation == VERTICAL) ?
                        JScrollPane.VERTICAL_SCROLLBAR_NEVER :
                        JScrollPane.VERTICAL_SCROLLBAR_ALWAYS),
                ((orientation == HORIZONTAL) ?
                        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER :
                        JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS));

        // Checked after super, which must come first; any orientation other than the two constants
        // is rejected here.
        if (((orientation != HORIZONTAL) && (orientation != VERTICAL)) || (viewport == null)) {
            throw new IllegalArgumentException();
        }

        // Set before the view, because setViewportView calls resize, which reads the orientation.
        this.orientation = orientation;
        setViewportView(view);

        // wheel events are passed on to the parent component
        addMouseWheelListener(new MouseWheelListener() {

            public void mouseWheelMoved(MouseWheelEvent e) {
                // Coordinates are converted into the parent's space; the pane must have a parent
                // when the wheel is used.
                MouseEvent me = SwingUtilities.convertMouseEvent(FlexibleScrollPane.this, e, FlexibleScrollPane.this.getParent());
                FlexibleScrollPane.this.getParent().dispatchEvent(me);
            }
        });
    }

    /* (non-Javadoc)
     * @see javax.swing.JScrollPane#setViewportView(java.awt.Component)
     */
    public void setViewportView(final Component view) {

        if (view == null)
            throw new IllegalArgumentException();
        this.view = view;
        super.setViewportView(view);
        resize();
    }

    /**
     * Get the scrollable view
     * @return the view
     */
    private Component getView() {

        return view;
    }

    /**
     * Resizes the scrollpane
     */
    public void resize() {

        if ((getView() == null) || (getView().getPreferredSize() == null)) {
            return;
        }
        Dimension d = getView().getPreferredSize();
        // For a 200x50 view, VERTICAL gives 16x66 and HORIZONTAL gives 216x16; the 16 leaves room
        // for the scroll bar.
        int height = ((orientation == HORIZONTAL) ? 0 : d.height) + SCROLLBAR_SIZE;
        int width = ((orientation == VERTICAL) ? 0 : d.width);

        Dimension sz = new Dimension(width + SCROLLBAR_SIZE, height);
        setMinimumSize(sz);
        setPreferredSize(sz);
        repaint();
        validate();
    }
}
