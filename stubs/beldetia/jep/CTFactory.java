/*
 * Stand-in for the Chemical Terms factory, which no registry serves.
 */
package beldetia.jep;

import beldetia.jep.context.MolContext;

public class CTFactory {

    public static Evaluator createEvaluator() {
        return new Evaluator();
    }

    public static MolContext createMolContext() {
        return new MolContext();
    }
}
