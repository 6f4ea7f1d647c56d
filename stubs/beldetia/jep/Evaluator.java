/*
 * Stand-in for the Chemical Terms evaluator, which no registry serves.
 * Parsing and arithmetic are handed on to JEP (org.nfunk.jep), the chemistry to CDK.
 */
package beldetia.jep;

import beldetia.jep.context.ReactionContext;
import beldetia.nfunk.jep.ParseException;
import beldetia.struc.Molecule;

import java.util.Stack;

import org.nfunk.jep.JEP;
import org.nfunk.jep.Node;
import org.nfunk.jep.function.PostfixMathCommand;
import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IMolecularFormula;
import org.openscience.cdk.qsar.descriptors.molecular.XLogPDescriptor;
import org.openscience.cdk.qsar.result.DoubleResult;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;
import org.openscience.cdk.tools.manipulator.MolecularFormulaManipulator;

/**
 * Compiles Chemical Terms expressions: JEP's operators and functions, and atomCount(), mass(),
 * formula(), logP(), reactant(i), product(i).
 */
public class Evaluator {

    public CompiledExpression compile(String expression) throws ParseException {
        return new CompiledExpression(expression);
    }

    public CompiledExpression compile(String expression, Class contextClass) throws ParseException {
        return compile(expression);
    }

    /**
     * A compiled expression, evaluated on a context.
     */
    public static class CompiledExpression {

        private final JEP jep = new JEP();
        private final Node node;
        private ChemContext context;

        private CompiledExpression(String expression) throws ParseException {
            jep.addStandardFunctions();
            jep.addStandardConstants();
            jep.addFunction("atomCount", new MoleculeFunction() {
                Object apply(IAtomContainer mol) {
                    return MolecularFormulaManipulator.getAtomCount(formula(mol));
                }
            });
            jep.addFunction("mass", new MoleculeFunction() {
                Object apply(IAtomContainer mol) {
                    return MolecularFormulaManipulator.getMass(formula(mol), MolecularFormulaManipulator.MolWeight);
                }
            });
            jep.addFunction("formula", new MoleculeFunction() {
                Object apply(IAtomContainer mol) {
                    return MolecularFormulaManipulator.getString(formula(mol));
                }
            });
            jep.addFunction("logP", new MoleculeFunction() {
                Object apply(IAtomContainer mol) throws CDKException {
                    IAtomContainer copy;
                    try {
                        copy = mol.clone();
                    } catch (CloneNotSupportedException e) {
                        throw new CDKException("Can not copy molecule", e);
                    }
                    AtomContainerManipulator.percieveAtomTypesAndConfigureAtoms(copy);
                    AtomContainerManipulator.convertImplicitToExplicitHydrogens(copy);
                    Aromaticity.cdkLegacy().apply(copy);
                    return ((DoubleResult) new XLogPDescriptor().calculate(copy).getValue()).doubleValue();
                }
            });
            jep.addFunction("reactant", new ComponentFunction(true));
            jep.addFunction("product", new ComponentFunction(false));
            try {
                node = jep.parse(expression);
            } catch (org.nfunk.jep.ParseException | RuntimeException e) {
                throw new ParseException("Can not compile \"" + expression + "\": " + e.getMessage());
            }
        }

        public Object evaluate(ChemContext context) throws ParseException {
            this.context = context;
            try {
                return jep.evaluate(node);
            } catch (org.nfunk.jep.ParseException | RuntimeException e) {
                throw new ParseException(e.getMessage());
            }
        }

        private static IMolecularFormula formula(IAtomContainer mol) {
            return MolecularFormulaManipulator.getMolecularFormula(mol);
        }

        /**
         * A function of the context's molecule, or of the molecule given as its argument.
         */
        private abstract class MoleculeFunction extends PostfixMathCommand {

            MoleculeFunction() {
                numberOfParameters = -1;
            }

            @Override
            public boolean checkNumberOfParameters(int n) {
                return n <= 1;
            }

            abstract Object apply(IAtomContainer mol) throws CDKException;

            @Override
            public void run(Stack stack) throws org.nfunk.jep.ParseException {
                Object mol = curNumberOfParameters == 1 ? stack.pop() : context.getMolecule();
                if (!(mol instanceof Molecule)) {
                    throw new org.nfunk.jep.ParseException("No molecule to evaluate on");
                }
                try {
                    stack.push(apply(((Molecule) mol).getAtomContainer()));
                } catch (CDKException e) {
                    throw new org.nfunk.jep.ParseException(e.getMessage());
                }
            }
        }

        /**
         * reactant(i) or product(i) of a reaction context.
         */
        private class ComponentFunction extends PostfixMathCommand {

            private final boolean reactant;

            ComponentFunction(boolean reactant) {
                this.reactant = reactant;
                numberOfParameters = 1;
            }

            @Override
            public void run(Stack stack) throws org.nfunk.jep.ParseException {
                int index = ((Number) stack.pop()).intValue();
                if (!(context instanceof ReactionContext)) {
                    throw new org.nfunk.jep.ParseException("Not a reaction");
                }
                Molecule[] mols = reactant ? ((ReactionContext) context).getReactants() : ((ReactionContext) context).getProducts();
                if (index < 0 || index >= mols.length) {
                    throw new org.nfunk.jep.ParseException("No " + (reactant ? "reactant " : "product ") + index);
                }
                stack.push(mols[index]);
            }
        }
    }
}
