/*
 * Gives the sketch editor's current selection, after cloneMolecule, as a Molecule-typed dynamic
 * argument; the untyped evaluate casts its input and hands it to the typed one.
 */
package beldetia.marvin.sketch.swing.modules.services;

import beldetia.marvin.services.DynamicArgument;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.Molecule;

/**
 * Dynamic argument that supplies a clone of the current structure selection
 * as an actual argument.
 */
public class SketchBasedSelectionArgument extends DynamicArgument {

  public SketchBasedSelectionArgument() {
    setType(Molecule.class);
  }

  public Molecule evaluate(SketchPanel sketchPanel) {
    return sketchPanel.getEditor().getMolSelection().cloneMolecule();
  }

  @Override
  public String toString() {
    return "SketchBasedSelection as " + Molecule.class.getName();
  }

  @Override
  public String getPlaceholderText() {
    return "<Selection>";
  }

  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public Object evaluate(Object sketchPanel) {
    // Any input that is not a SketchPanel makes this cast throw ClassCastException.
    return evaluate((SketchPanel) sketchPanel);
  }
}
