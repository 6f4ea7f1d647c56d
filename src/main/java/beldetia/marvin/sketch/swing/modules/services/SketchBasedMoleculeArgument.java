package beldetia.marvin.sketch.swing.modules.services;

import beldetia.marvin.services.DynamicArgument;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.Molecule;

/**
 * Dynamic argument that supplies a clone of the molecule represented by a given sketchpanel as an actual argument.
 */
public class SketchBasedMoleculeArgument extends DynamicArgument {

  public SketchBasedMoleculeArgument() {
    setType(Molecule.class);
  }

  public Molecule evaluate(SketchPanel sketchPanel) {
    // Returns a clone of the sketch's molecule rather than the molecule itself.
    return sketchPanel.getMol().cloneMolecule();
  }

  @Override
  public String toString() {
    return "SketchBasedMolecule as " + Molecule.class.getName();
  }

  @Override
  public String getPlaceholderText() {
    return "<Structure>";
  }

  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public Object evaluate(Object sketchPanel) {
    // The argument must be a SketchPanel; any other type fails the cast.
    return evaluate((SketchPanel) sketchPanel);
  }
}
