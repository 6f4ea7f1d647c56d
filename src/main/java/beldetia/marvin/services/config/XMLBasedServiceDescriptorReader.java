/*
 * Reads service descriptors from an XML stream into a list, validating the input against a bundled
 * XSD. readServiceDescriptors builds a SAX parser and feeds it an anonymous handler whose fields
 * carry state between callbacks. A Service start creates the current descriptor, an Argument start
 * records its attributes, and a nested Evaluate start records a dynamic-argument class. The
 * Argument end turns that state into a ServiceArgument on the current descriptor, and the Service
 * end adds the descriptor to the result list. Any exception during setup or parsing, including a
 * validation error, empties the list, so callers get all descriptors or none.
 */
package beldetia.marvin.services.config;

import beldetia.marvin.services.DynamicArgument;
import beldetia.marvin.services.ServiceArgument;
import beldetia.marvin.services.ServiceDescriptor;
import beldetia.marvin.services.ServiceDescriptorReader;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML based service configuration reader.
 *
 */
public class XMLBasedServiceDescriptorReader implements ServiceDescriptorReader {

    /**
     * Schema file for interpreting service definitions.
     */
    public static final String DEFAULT_CONFIGURATION_SCHEMA = "/beldetia/marvin/services/config/resources/serviceconfiguration.xsd";

    /**
     * {@inheritDoc}
     */
    @Override
    public List readServiceDescriptors(final InputStream pStream) {
        // Shared with the handler below, which appends each finished Service; the catch clears it
        // so a failure does not return a partial list.
        final List descriptors = new ArrayList();
        final SAXParserFactory factory = SAXParserFactory.newInstance();
        final URL resource = getClass().getResource(DEFAULT_CONFIGURATION_SCHEMA);
        try {
            // A missing schema goes through the same catch as a parse failure, so the result is an
            // empty list rather than an unvalidated parse.
            if (resource == null) {
                throw new SAXException("Could not find XSD Schema at location: " + DEFAULT_CONFIGURATION_SCHEMA);
            }

            SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
            Schema schema = schemaFactory.newSchema(resource);
            try {
                factory.setSchema(schema);
            } catch (UnsupportedOperationException e) {
                // schema validation not supported - parse anyway
            }
            try {
                // do not resolve external entities
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (final Exception e) {
                // parser does not support these features
            }
            // The factory is left non-namespace-aware, its default, so elements are matched below
            // on the qualified name as written.
            final SAXParser parser = factory.newSAXParser();
            parser.parse(pStream, new DefaultHandler() {
                // Descriptor being filled; it is null outside a Service element, so an Argument
                // seen there is dropped.
                private ServiceDescriptor currentService = null;

                // An Argument start sets all four argument fields and its end reads them;
                // argumentValue is used only for non-dynamic arguments.
                private Class argumentClass = null;
                private String argumentValue = null;

                // Set only when an Evaluate element appears inside the current Argument; a
                // non-null evaluateClass at the Argument end selects a dynamic argument.
                private Class evaluateClass = null;
                private String expression = null;

                private String argumentName = null;
                private String argumentAlias = null;

                // Throwing here aborts the parse, and the outer catch then returns an empty list.
                @Override
                public void error(final SAXParseException pE) throws SAXException {
                    // treat validation errors as fatal errors.
                    throw new SAXException(pE);
                }

                @Override
                public void fatalError(final SAXParseException pE) throws SAXException {
                    //treat parsing errors as fatal errors
                    throw new SAXException(pE);
                }

                @Override
                public void startElement(final String pUri, final String pLocalName, final String pQName, final Attributes pAttributes) throws SAXException {
                    // A descriptor class that cannot be found or instantiated yields an
                    // UnavailableService, so the service is still listed together with its
                    // attributes.
                    if ("Service".equals(pQName)) {
                        //start new service
                        final Class theClass = loadClass(pAttributes.getValue("descriptor"));

                        if (theClass != null) {
                            try {
                                //create descriptor instance
                                currentService = (ServiceDescriptor) theClass.newInstance();
                                //note: no instanceof check; a ClassCastException falls back to UnavailableService.
                            } catch (final Exception e) {
                                currentService = new UnavailableService();
                            }
                        } else {
                            currentService = new UnavailableService();
                        }

                        // Every attribute, including descriptor itself, becomes a property, so the
                        // attributes stay with the service even when its class was replaced by
                        // UnavailableService.
                        for (int i = 0; i < pAttributes.getLength(); ++i) {
                            currentService.setProperty(pAttributes.getQName(i), pAttributes.getValue(i));
                        }
                    } else if ("Argument".equals(pQName)) {
                        // loadClass gives null for an unknown class name, and the Argument end
                        // then skips this argument entirely.
                        argumentClass = loadClass(pAttributes.getValue("class"));
                        argumentName = pAttributes.getValue("name");
                        argumentAlias = pAttributes.getValue("alias");
                        argumentValue = pAttributes.getValue("value");
                    } else if ("Evaluate".equals(pQName)) {
                        // If this class cannot be found, evaluateClass stays null and the argument
                        // is built as a plain value from argumentValue instead.
                        evaluateClass = loadClass(pAttributes.getValue("class"));
                        expression = pAttributes.getValue("expression");
                    }
                }


                @Override
                public void endElement(final String pUri, final String pLocalName, final String pQName) throws SAXException {
                    if ("Service".equals(pQName)) {
                        //service defintion ready
                        if (currentService != null) {
                            descriptors.add(currentService);
                        }
                        currentService = null;
                    } else if ("Argument".equals(pQName)) {
                        if (currentService != null) {

                            // Example: an Argument with class "java.lang.Integer", value "5" and
                            // no Evaluate becomes an Integer argument of 5 that carries the
                            // element's name and alias.
                            if (argumentClass != null) {
                        		ServiceArgument theArgument = null;
                                // createDynamicArgument throws SAXException when it fails, which
                                // aborts the whole read.
                                if (evaluateClass != null) {
                                	//we have found an 'Evaluate' argument
                                	theArgument = createDynamicArgument(argumentClass, evaluateClass, expression);
                                	if (theArgument != null) {
                                		theArgument.setName(argumentName);
                                		theArgument.setAlias(argumentAlias);
                                		currentService.addArgument(theArgument);
                                	}
                                } else {
                                	theArgument = createArgument(argumentClass, argumentValue);
                                	theArgument.setName(argumentName);
                            		theArgument.setAlias(argumentAlias);
                                	currentService.addArgument(theArgument);
                                }
                            }
                        }
                        // Reset so the next Argument does not inherit a stale Evaluate class or
                        // name; argumentValue needs no reset because every Argument start
                        // overwrites it.
                        argumentClass = null;
                        evaluateClass = null;
                        expression = null;
                        argumentName = null;
                        argumentAlias = null;
                    }
                }

            });
        } catch (final Exception e) {
            //exception occured during parsing
            descriptors.clear();
            // The error is only printed, and callers see an empty list.
            e.printStackTrace();
        }

        return descriptors;
    }


    /**
     * Class.forName with initialize false only loads the class, so static initialisers run later
     * at newInstance. Only ClassNotFoundException becomes null; any other failure propagates and
     * ends the read.
     */
    private static Class loadClass(final String pClassName) {
        Class theClass = null;

        try {
            theClass = Class.forName(pClassName, false, XMLBasedServiceDescriptorReader.class.getClassLoader());
        } catch (final ClassNotFoundException e) {
            //do nothing. Cannot instantiate, null will be returned
        }

        return theClass;
    }

    /**
     * Creates the Evaluate class through its no-arg constructor, then gives it the expression and
     * the Argument's class as its result type. Every failure, including a class that is not a
     * DynamicArgument, is rethrown as SAXException, and the catch below wraps the inner one a
     * second time.
     */
    private static ServiceArgument createDynamicArgument(Class pResultType, Class pDynamicArgument, String pExpression) throws SAXException {
    	try {
			Object dynamicArgument = pDynamicArgument.newInstance();
			if (dynamicArgument instanceof DynamicArgument) {
				((DynamicArgument)dynamicArgument).setExpression(pExpression);
				((DynamicArgument)dynamicArgument).setType(pResultType);
				return (ServiceArgument)dynamicArgument;
			} else {
				throw new SAXException("Not a " + DynamicArgument.class.getName() + " instance: " + pDynamicArgument.getName());
			}
		} catch (Exception e) {
			throw new SAXException("Could not create dynamic argument.", e);			
		}
    }
    
    /**
     * Helper method for the <code>Reader</code> to construct service arguments.
     * Valid value is used depending on the type specified.
     *
     * @param pType the class of the argument.
     * @param pValue the String value of the argument.
     * @return the created argument; unknown types are created as String arguments.
     */
    private static ServiceArgument createArgument(final Class pType, final String pValue) {
        // For numeric types, missing, empty or unparseable text keeps the numeric type with a null
        // value, e.g. Integer with "12a" gives a null Integer argument.
        Object theValue = null;

        // Example: Integer with "" skips parsing and gives null, while Integer with "42" gives 42.
        if (Integer.class.equals(pType)) {
            Integer intValue = null;
            if (!"".equals(pValue)) {
                try {
                    intValue = Integer.parseInt(pValue);
                } catch (final NumberFormatException e) {
                    //do nothing, the valid value is null
                }
            }
            theValue = intValue;
        } else if (Float.class.equals(pType)) {
            Float floatValue = null;
            if (pValue != null && !"".equals(pValue)) {
                try {
                    floatValue = Float.parseFloat(pValue);
                } catch (final NumberFormatException e) {
                    //do nothing, the valid value is null
                }
            }
            theValue = floatValue;
        } else if (Double.class.equals(pType)) {
            Double doubleValue = null;
            if (pValue != null && !"".equals(pValue)) {
                try {
                    doubleValue = Double.parseDouble(pValue);
                } catch (final NumberFormatException e) {
                    //do nothing, the valid value is null
                }
            }
            theValue = doubleValue;
        } else if (Long.class.equals(pType)) {
            Long longValue = null;
            if (!"".equals(pValue)) {
                try {
                    longValue = Long.parseLong(pValue);
                } catch (final NumberFormatException e) {
                    //do nothing, the valid value is null
                }
            }
            theValue = longValue;
        } else if (Boolean.class.equals(pType)) {
            // parseBoolean is true only for "true", ignoring case, so "yes", "1" or a missing
            // value give false.
            theValue = Boolean.valueOf(Boolean.parseBoolean(pValue));
        } else {
            // Unknown types, e.g. java.util.Date with "x", become a String argument holding the
            // raw text, or null when the attribute was absent.
            return ServiceArgument.createArgumentAs(pValue == null ? null : pValue.toString(), String.class);
        }

        return ServiceArgument.createArgumentAs(theValue, pType);
    }

}
