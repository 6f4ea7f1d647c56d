/*
 * Stand-in for the host toolkit's structure renderer, which is not rebuilt: it paints the
 * molecule's SMILES as text.
 */
package beldetia.marvin.swing.moleculeview;

import beldetia.struc.Molecule;

import java.awt.Graphics;

import javax.swing.JComponent;

public class MoleculeViewComponent extends JComponent {

    private static final long serialVersionUID = 1L;

    private Molecule molecule = null;

    public void setMolecule(Molecule molecule) {
        this.molecule = molecule;
        repaint();
    }

    public Molecule getMolecule() {
        return molecule;
    }

    /**
     * The text view has nothing to fit.
     */
    public void setFitOnResize(boolean fitOnResize) {
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (molecule != null) {
            g.setColor(getForeground());
            g.drawString(molecule.toFormat("smiles"), 10, getHeight() / 2);
        }
    }
}
