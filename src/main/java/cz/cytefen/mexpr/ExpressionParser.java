/*
 * Compiles a textual math expression into a tree of Supplier objects once, at construction, and
 * evaluates it on demand. A nested recursive-descent SyntaxParser turns the token list into a
 * small Node tree. bind then walks that tree: it resolves identifiers against the definitions and
 * configured constants, checks operand types, and picks supplier classes for functions by
 * reflecting over their constructors. Binding has a strict mode that throws for unresolved names
 * and a lenient mode, used when probing function arguments, that returns an UnknownTypeSupplier
 * instead. Config supplies the function classes, their tags, constants, metric prefixes and the
 * angle mode.
 */
package cz.cytefen.mexpr;

import cz.cytefen.mexpr.arit.ExponentSupplier;
import cz.cytefen.mexpr.arit.MultiDivSupplier;
import cz.cytefen.mexpr.arit.NegationSupplier;
import cz.cytefen.mexpr.arit.SumSupplier;
import cz.cytefen.mexpr.exception.SemanticException;
import cz.cytefen.mexpr.exception.run.EvaluateException;
import cz.cytefen.mexpr.exception.semantic.FunctionExistsArgsNotMatchException;
import cz.cytefen.mexpr.exception.semantic.IncompatibleOperandException;
import cz.cytefen.mexpr.exception.semantic.UndefinedFunctionException;
import cz.cytefen.mexpr.exception.semantic.UndefinedVariableException;
import cz.cytefen.mexpr.exception.syntax.IllegalTokenException;
import cz.cytefen.mexpr.func.DegSupplier;
import cz.cytefen.mexpr.func.MatrixSupplier;
import cz.cytefen.mexpr.func.RadSupplier;
import cz.cytefen.mexpr.func.TensorSupplier;
import cz.cytefen.mexpr.func.VectorSupplier;
import cz.cytefen.mexpr.parse.FToken;
import cz.cytefen.mexpr.parse.ObjectMethod;
import cz.cytefen.mexpr.parse.Token;
import cz.cytefen.mexpr.type.DoubleHolder;
import cz.cytefen.mexpr.type.Matrix;
import cz.cytefen.mexpr.type.StringHolder;
import cz.cytefen.mexpr.type.Vector;
import cz.cytefen.mexpr.util.FuncTag;
import cz.cytefen.mexpr.util.GoniometricMode;
import cz.cytefen.mexpr.util.InnerVariable;
import cz.cytefen.mexpr.util.InstanceFuncBindSupplier;
import cz.cytefen.mexpr.util.UnknownTypeSupplier;
import cz.cytefen.mexpr.util.UseInnerVariable;
import cz.cytefen.mexpr.util.classutil.ClassUtils;
import cz.cytefen.mexpr.util.classutil.FuncCreatorUtil;
import cz.cytefen.mexpr.util.classutil.FunctionalSupplierClassInfo;
import cz.cytefen.mexpr.util.classutil.SupplierTypeUtil;
import cz.cytefen.mexpr.util.classutil.TypeHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class ExpressionParser {
    private final CharSequence exprStr;
    private final Config config;
    /**
     * Maps a function name to the supplier classes that may implement it; they are tried in list
     * order and the first matching constructor wins.
     */
    private final Map<String, List<Class<?>>> classFunctions;

    /**
     * Marker type for the syntax tree that SyntaxParser builds and bind consumes; bind dispatches
     * with instanceof and treats any node it does not match as a Call.
     */
    private interface Node {
    }

    private record Variable(Token token) implements Node {
    } // identifier not followed by '(': either a def value or a class constant

    private record Unary(Token operator, Node operand) implements Node {
    } // '+x' or '-x'

    private record Power(Token operator, Node base, Node exponent) implements Node {
    } // base '^' signedFactor; right-associative, the exponent operand carries the sign

    private record Literal(Supplier<?> supplier) implements Node {
    } // constant: a number (optionally metric-scaled) or a quoted string

    private record Group(Node expression) implements Node {
    } // '(' expr ')'

    private record CollectionLiteral(Token opening, List<Node> elements) implements Node {
    } // '[' expr (',' expr)* ']' - bound to Vector / Matrix / Tensor

    private record Chain(List<Node> operands, List<Token> operators) implements Node {
    } // n-ary run of + and - or of * and /

    private record Call(Token name, List<Node> arguments) implements Node {
    } // identifier followed by '(': a function call

    /**
     * Tags per supplier class, filled in the constructor from the config's supplier infos;
     * consulted only in degree mode.
     */
    private final Map<Class<?>, Set<FuncTag>> classFunctionTags = new HashMap<>();
    private final Map<String, Supplier<Double>> classConstants;
    private final Map<String, Double> metricPrefixes;

    /**
     * Own copy of the caller's definitions made with putAll, so the caller's map is not modified
     * by this class and may be immutable, as the Map.of() default is.
     */
    private final HashMap<String, Object> defsMap = new HashMap<>();
    /**
     * Built once at construction; evaluation only calls get on it.
     */
    private final Supplier<?> resultSupplier;

    public ExpressionParser(CharSequence exprStr) {
        this(exprStr, Map.of(), new Config());
    }

    public ExpressionParser(CharSequence exprStr, Map<String, Object> defsMap) {
        this(exprStr, defsMap, new Config());
    }

    public ExpressionParser(CharSequence exprStr, Map<String, Object> defsMap, Config config) {
        this.exprStr = exprStr;
        this.config = config;
        this.defsMap.putAll(defsMap);
        classFunctions = config.getFuncs();
        // Indexes the tags by supplier class so bindFunction can look them up per candidate class.
        for (FunctionalSupplierClassInfo funcInfo : config.getSupplierInfos().funcInfos) {
            classFunctionTags.put(funcInfo.supplierClass, funcInfo.tags);
        }
        classConstants = config.getConstants();
        metricPrefixes = config.getMetricPrefixes();
        // Parsing and binding happen eagerly, so syntax and semantic errors surface from the
        // constructor; strict mode (false) makes an unknown variable or function throw rather than
        // yield an UnknownTypeSupplier.
        resultSupplier = bind(new SyntaxParser().parse(), this.defsMap, false);
    }

    public ExpressionParser(CharSequence exprStr, Config config) {
        this(exprStr, Map.of(), config);
    }

    public double evaluateDouble() {
        // Rejects any non-Double result before the cast; an UnknownTypeSupplier gets its own
        // message about unresolved variables.
        if (!SupplierTypeUtil.supplierOfType(resultSupplier, Double.class)) {
            if (resultSupplier instanceof UnknownTypeSupplier) {
                throw new EvaluateException("Unable to evaluate expression - unresolved variables exist");
            }
            throw new EvaluateException("Expression " + exprStr + " is not a double expression");
        }
        return (Double) resultSupplier.get();
    }

    public Object evaluate() {
        return resultSupplier.get();
    }

    public Class<?> getResultType() {
        return SupplierTypeUtil.getGenericTypeOfSupplier(resultSupplier);
    }

    public Supplier<?> getResultSupplier() {
        return resultSupplier;
    }

    /**
     * Package-private access to the live copy of the definitions, not a snapshot.
     */
    Map<String, Object> getDefsMap() {
        return defsMap;
    }

    /**
     * Turns one node into a supplier recursively. simpleResult selects lenient mode: unresolved
     * identifiers, and operations over them, produce an UnknownTypeSupplier instead of throwing,
     * which lets bindFunction probe argument types without failing. Type mismatches between known
     * types still throw in both modes.
     */
    private Supplier<?> bind(Node node, Map<String, Object> defs, boolean simpleResult) {
        if (node instanceof Literal literal) {
            return literal.supplier();
        }
        if (node instanceof CollectionLiteral collection) {
            List<Supplier<?>> elements = bindArguments(collection.elements(), defs, simpleResult);
            // An empty literal [] becomes an empty vector.
            if (elements.isEmpty()) {
                return new VectorSupplier();
            }
            if (SupplierTypeUtil.existsUnknownTypeSupplier(elements)) {
                return new UnknownTypeSupplier();
            }
            // Element types decide the dimension: [1, 2] gives a Vector, [[1, 2], [3, 4]] gives
            // two vectors and so a Matrix, and a list of matrices gives a Tensor; mixed element
            // types fall through to the error.
            Supplier<?> first = elements.getFirst();
            var rest = elements.subList(1, elements.size()).toArray(Supplier[]::new);
            if (SupplierTypeUtil.allSuppliersOfType(elements, Double.class)) {
                return new VectorSupplier((Supplier) first, rest);
            }
            if (SupplierTypeUtil.allSuppliersOfType(elements, Vector.class)) {
                return new MatrixSupplier((Supplier) first, rest);
            }
            if (SupplierTypeUtil.allSuppliersOfType(elements, Matrix.class)) {
                return new TensorSupplier((Supplier) first, rest);
            }
            IncompatibleOperandException semanticException = new IncompatibleOperandException(
                    "Collection literal elements must all be Number, Vector or Matrix (maximum dimension is 3); got: "
                            + FuncCreatorUtil.getSuppliersSimpleTypes(elements));
            semanticException.setPosition(collection.opening().getPosition());
            throw semanticException;
        }
        if (node instanceof Variable variable) {
            String identifier = variable.token().getString();
            // Definitions are checked before class constants, so a definition with a constant's
            // name shadows it.
            Supplier<?> varSupplier = new DefsGetter(defs, config).getVariableSupplier(identifier);
            if (varSupplier != null) {
                return varSupplier;
            }
            if (classConstants.containsKey(identifier)) {
                return classConstants.get(identifier);
            }
            if (simpleResult) {
                return new UnknownTypeSupplier();
            }
            throw new UndefinedVariableException(variable.token());
        }
        if (node instanceof Group group) {
            return bind(group.expression(), defs, simpleResult);
        }
        if (node instanceof Unary unary) {
            Supplier<?> operand = bind(unary.operand(), defs, simpleResult);
            // Unary plus returns the operand unchanged; only minus adds a NegationSupplier.
            if (!requireNumbers(unary.operator(), List.of(operand))) {
                return new UnknownTypeSupplier();
            }
            return "-".equals(unary.operator().getString()) ? new NegationSupplier((Supplier) operand) : operand;
        }
        if (node instanceof Power power) {
            Supplier<?> base = bind(power.base(), defs, simpleResult);
            Supplier<?> exponent = bind(power.exponent(), defs, simpleResult);
            if (!requireNumbers(power.operator(), List.of(base, exponent))) {
                return new UnknownTypeSupplier();
            }
            // The exponent is passed as a one-element array.
            return new ExponentSupplier((Supplier) base, doubleSuppliers(List.of(exponent)));
        }
        if (node instanceof Chain chain) {
            List<Supplier<?>> operandSuppliers = new ArrayList<>();
            for (Node operand : chain.operands()) {
                operandSuppliers.add(bind(operand, defs, simpleResult));
            }
            // The first operator serves only as the error position; every operand must be Double.
            if (!requireNumbers(chain.operators().getFirst(), operandSuppliers)) {
                return new UnknownTypeSupplier();
            }
            Supplier<Double> first = (Supplier<Double>) operandSuppliers.getFirst();
            Supplier<Double>[] rest = doubleSuppliers(operandSuppliers.subList(1, operandSuppliers.size()));
            // One multiplier per operator, aligned with the rest operands: for a - b + c the
            // operators are -, + and the multipliers -1, 1, so b is subtracted and c added; in a /
            // b the -1 marks division.
            int[] multipliers = chain.operators().stream()
                    .mapToInt(token -> "+".equals(token.getString()) || "*".equals(token.getString()) ? 1 : -1)
                    .toArray();
            // The parser never mixes additive and multiplicative operators in one Chain, so the
            // first operator decides the supplier kind.
            String firstOp = chain.operators().getFirst().getString();
            return "+".equals(firstOp) || "-".equals(firstOp)
                    ? new SumSupplier(first, rest, multipliers, false)
                    : new MultiDivSupplier(first, rest, multipliers);
        }
        return bindFunction((Call) node, defs, simpleResult);
    }

    /**
     * Returns false when any operand is still unknown, so the caller passes an UnknownTypeSupplier
     * up; throws, positioned at the operator, when a known operand is not Double.
     */
    private boolean requireNumbers(Token operator, List<Supplier<?>> suppliers) {
        if (SupplierTypeUtil.existsUnknownTypeSupplier(suppliers)) {
            return false;
        }
        if (!SupplierTypeUtil.allSuppliersOfType(suppliers, Double.class)) {
            String types = suppliers.stream().map(s -> SupplierTypeUtil.getGenericTypeOfSupplier(s).getSimpleName())
                    .collect(Collectors.joining(", "));
            IncompatibleOperandException semanticException = new IncompatibleOperandException(
                    "Unsupported combination of operands " + types + " for '" + operator.getString() + "' operator");
            semanticException.setPosition(operator.getPosition());
            throw semanticException;
        }
        return true;
    }

    /**
     * Resolution order: a function expressed through the definitions, then a method on a
     * definition object, then the configured supplier classes. The first two are tried only when
     * every argument type is known, because matching needs the types. Arguments are first bound
     * leniently, so an argument that names an inner variable, unknown outside the function, does
     * not abort the lookup.
     */
    private Supplier<?> bindFunction(Call call, Map<String, Object> defs, boolean simpleResult) {
        String funcId = call.name().getString();
        List<Supplier<?>> suppliers = bindArguments(call.arguments(), defs, true);
        List<Class<?>> classList;

        if (!SupplierTypeUtil.existsUnknownTypeSupplier(suppliers)) {
            DefsGetter defsGetter = new DefsGetter(defs, config);
            Supplier<?> expressedSupplier =
                    FuncCreatorUtil.doFindExpressedFunctionSupplier(funcId, suppliers, defsGetter, config);

            if (expressedSupplier != null) {
                return expressedSupplier;
            }

            List<ObjectMethod> funcsAsMethods = defsGetter.getFunctionsAsMethods(funcId);
            ObjectMethod methodFound = FuncCreatorUtil.findMethod(funcsAsMethods, suppliers);

            if (methodFound != null) {
                return new InstanceFuncBindSupplier(methodFound.callObject, methodFound.callMethod, suppliers);
            }
        }

        classList = classFunctions.getOrDefault(funcId, List.of());

        boolean hasInnerVal = false;
        for (Class<?> supplierClass : classList) {
            // In radian mode the tag set is empty, so no RadSupplier or DegSupplier wrapping
            // happens.
            Set<FuncTag> funcTags = config.getGoniometricMode() == GoniometricMode.DEG ?
                    classFunctionTags.getOrDefault(supplierClass, Set.of()) : Set.of();
            for (Constructor<?> constructor : supplierClass.getConstructors()) {
                for (Parameter parameter : constructor.getParameters()) {
                    // Records whether any tried constructor declares an inner variable, which
                    // selects the error thrown below.
                    hasInnerVal |= parameter.isAnnotationPresent(InnerVariable.class);
                }
                Supplier<?> result = bindConstructor(constructor, call.arguments(), defs, simpleResult, funcTags);
                if (result != null) {
                    return result;
                }
            }
        }

        // Reached only when no candidate matched. With an unresolved argument and inner-variable
        // constructors, strict mode reports a mismatch on the function rather than on the
        // unresolved name.
        if (!classList.isEmpty() && SupplierTypeUtil.existsUnknownTypeSupplier(suppliers)) {
            if (hasInnerVal && !simpleResult) {
                throw new FunctionExistsArgsNotMatchException(funcId);
            }
            // rebind the arguments in the caller's mode so an unresolved nested argument reports its own error
            bindArguments(call.arguments(), defs, simpleResult);
        }

        if (simpleResult) {
            return new UnknownTypeSupplier();
        }
        // Without candidate classes the message names just the function; otherwise it also lists
        // the argument types that found no constructor.
        UndefinedFunctionException semanticException = classList.isEmpty()
                ? new UndefinedFunctionException(funcId)
                : new UndefinedFunctionException(funcId, FuncCreatorUtil.getSuppliersSimpleTypes(suppliers));
        semanticException.setPosition(call.name().getPosition());
        throw semanticException;
    }

    /**
     * Binds each argument in order in the given mode; the result list matches the argument
     * positions.
     */
    private List<Supplier<?>> bindArguments(List<Node> arguments, Map<String, Object> defs, boolean simpleResult) {
        List<Supplier<?>> suppliers = new ArrayList<>();
        for (Node argNode : arguments) {
            suppliers.add(bind(argNode, defs, simpleResult));
        }
        return suppliers;
    }

    // returns null when the constructor doesn't match the arguments (count, types, inner variables)
    private Supplier<?> bindConstructor(Constructor<?> constructor, List<Node> argNodes, Map<String, Object> defs,
                                        boolean simpleResult, Set<FuncTag> funcTags) {
        // Arity check: a varargs constructor needs at least one value for its varargs parameter,
        // because the argument count must reach the parameter count; e.g. (a, b...) accepts two or
        // more arguments.
        Parameter[] parameters = constructor.getParameters();
        boolean arityMatches = constructor.isVarArgs() ?
                argNodes.size() >= parameters.length :
                argNodes.size() == parameters.length;
        if (!arityMatches) {
            return null;
        }
        // inner variables for InnerVariable parameters (seen only by the matching UseInnerVariable arguments)
        Map<Integer, Supplier<?>> innerSuppliers = new HashMap<>();
        // Copy of the definitions extended with the inner variables; the caller's map is left as
        // it is.
        Map<String, Object> argDefs = new HashMap<>(defs);
        for (int i = 0; i < parameters.length; i++) {
            if (parameters[i].isAnnotationPresent(InnerVariable.class)) {
                // An inner-variable argument must be a bare identifier, which names the new
                // variable; a constructor whose inner-variable position holds anything else is
                // skipped.
                if (!(argNodes.get(i) instanceof Variable variableNode)) {
                    return null;
                }
                try {
                    // The parameter type itself is instantiated through its no-argument
                    // constructor and used both as the constructor argument and as the variable's
                    // value; a reflective failure means no match.
                    Supplier<?> innerSupplier = (Supplier<?>) parameters[i].getType().getDeclaredConstructor().newInstance();
                    innerSuppliers.put(i, innerSupplier);
                    argDefs.put(variableNode.token().getString(), innerSupplier);
                } catch (ReflectiveOperationException e) {
                    return null;
                }
            }
        }
        List<Supplier<?>> suppliers = new ArrayList<>();
        for (int i = 0; i < argNodes.size(); i++) {
            // Arguments past the last parameter reuse the varargs parameter for their type check.
            Parameter parameter = parameters[Math.min(i, parameters.length - 1)];
            Supplier<?> supplier = innerSuppliers.get(i);
            if (supplier == null) {
                // Only arguments marked UseInnerVariable see the inner variables; e.g. in f(x * 2,
                // x) with the second parameter an InnerVariable, x in the first argument resolves
                // to the new instance. A semantic error here rejects this constructor, whereas
                // other arguments bind in the caller's mode and their errors propagate.
                if (parameter.isAnnotationPresent(UseInnerVariable.class)) {
                    try {
                        supplier = bind(argNodes.get(i), argDefs, simpleResult);
                    } catch (SemanticException e) {
                        return null;
                    }
                } else {
                    supplier = bind(argNodes.get(i), defs, simpleResult);
                }
                // The supplier's produced type must be assignable to the type the parameter's
                // Supplier expects.
                Class<?> requiredType = parameterValueType(parameter);
                if (!ClassUtils.isAssignable(requiredType, SupplierTypeUtil.getGenericTypeOfSupplier(supplier))) {
                    return null;
                }
                // Tagged functions in degree mode get each Double argument converted to radians
                // before use.
                if (funcTags.contains(FuncTag.RADIAN_INPUT) && SupplierTypeUtil.supplierOfType(supplier, Double.class)) {
                    supplier = new RadSupplier((Supplier<Double>) supplier);
                }
            }
            suppliers.add(supplier);
        }
        Object[] consParams;
        if (constructor.isVarArgs()) {
            // Varargs packing: for parameters (a, b...) and four suppliers s0 to s3, regularArity
            // is 1 and the arguments become {s0, [s1, s2, s3]}.
            int regularArity = parameters.length - 1;
            consParams = new Object[parameters.length];
            for (int i = 0; i < regularArity; i++) {
                consParams[i] = suppliers.get(i);
            }
            consParams[regularArity] = suppliers.subList(regularArity, suppliers.size()).toArray(Supplier[]::new);
        } else {
            consParams = suppliers.toArray();
        }
        try {
            Supplier<?> result = (Supplier<?>) constructor.newInstance(consParams);
            // A Double result of a radian-output function is converted back to degrees.
            if (funcTags.contains(FuncTag.RADIAN_OUTPUT) && SupplierTypeUtil.supplierOfType(result, Double.class)) {
                return new DegSupplier((Supplier<Double>) result);
            }
            return result;
        } catch (ReflectiveOperationException e) {
            // Unlike a mismatch, a failure to construct a matched constructor does not move on to
            // the next candidate; it ends binding with an exception.
            throw new IllegalStateException("Unable to create instance of " + constructor, e);
        }
    }

    /**
     * Gives the value type that a parameter's Supplier yields: for varargs Supplier<T>... it reads
     * T from the array's component type, and falls back to Object when that cannot be determined.
     */
    private static Class<?> parameterValueType(Parameter parameter) {
        if (parameter.isVarArgs()) {
            if (parameter.getParameterizedType() instanceof GenericArrayType gat &&
                    gat.getGenericComponentType() instanceof ParameterizedType pt) {
                Class<?> clazz = SupplierTypeUtil.getFirstClassFromGeneric(pt);
                return clazz != null ? clazz : Object.class;
            }
            return Object.class;
        }
        return SupplierTypeUtil.getParameterSupplierGenType(parameter);
    }

    /**
     * Unchecked array conversion; callers check the element types through requireNumbers first.
     */
    private static Supplier<Double>[] doubleSuppliers(List<Supplier<?>> genericSuppliers) {
        return genericSuppliers.toArray(Supplier[]::new);
    }

    /**
     * Recursive-descent parser over the token list, with precedence from lowest to highest: + and
     * -, * and /, one leading sign, ^, and bases. A sign binds looser than ^, so -2^2 parses as
     * -(2^2) = -4, and ^ is right-associative, so 2^3^2 is 2^(3^2) = 512. Only one sign is
     * accepted per factor: in --2 the second minus reaches parseBase and is rejected.
     */
    private final class SyntaxParser {
        private final List<Token> tokens = new ArrayList<>();
        private int position = 0;

        /**
         * Tokenizes the whole input up front by walking the FToken chain; position then indexes
         * this list.
         */
        private SyntaxParser() {
            Token token = new FToken(exprStr);
            while (token.hasNext()) {
                token = token.next();
                tokens.add(token);
            }
        }

        /**
         * Empty input fails at position 0; input left over after a full expression, as in (1)),
         * fails at the first unconsumed token.
         */
        private Node parse() {
            if (tokens.isEmpty()) {
                throw new IllegalTokenException("Empty", 0, 0);
            }
            Node root = parseExpr();
            if (position < tokens.size()) {
                throw new IllegalTokenException(current());
            }
            return root;
        }

        private Node parseExpr() {
            List<Node> operands = new ArrayList<>();
            List<Token> operators = new ArrayList<>();
            operands.add(parseTerm());
            while (at("+") || at("-")) {
                operators.add(consume());
                operands.add(parseTerm());
            }
            // A single operand is returned as is, so every Chain has at least one operator.
            return operators.isEmpty() ? operands.getFirst() : new Chain(operands, operators);
        }

        private Node parseTerm() {
            List<Node> operands = new ArrayList<>();
            List<Token> operators = new ArrayList<>();
            operands.add(parseSignedFactor());
            while (at("*") || at("/")) {
                operators.add(consume());
                operands.add(parseSignedFactor());
            }
            return operators.isEmpty() ? operands.getFirst() : new Chain(operands, operators);
        }

        private Node parseSignedFactor() {
            if (at("+") || at("-")) {
                Token operator = consume();
                return new Unary(operator, parseFactor());
            }
            return parseFactor();
        }

        private Node parseFactor() {
            Node base = parseBase();
            if (at("^")) {
                Token operator = consume();
                return new Power(operator, base, parseSignedFactor()); // right-associative: exponent may carry a sign
            }
            return base;
        }

        private Node parseBase() {
            Token token = consume();
            String str = token.getString();
            if (FToken.isText(str)) {
                // Drops the first and last characters, the quote marks, and keeps the text between
                // them.
                return new Literal(new StringHolder(str.substring(1, str.length() - 1)));
            }
            if ("[".equals(str)) {
                return new CollectionLiteral(token, parseArguments("]"));
            }
            if (TypeHelper.isIdentifier(str)) {
                // An identifier directly followed by ( is a call; otherwise it is a variable or
                // constant reference.
                if (!take("(")) {
                    return new Variable(token);
                }
                return new Call(token, parseArguments(")"));
            }
            if ("(".equals(str)) {
                Node inner = parseExpr();
                expect(")");
                return new Group(inner);
            }
            if (TypeHelper.isNumber(str)) {
                double metricMul = 1D;
                // An alphabetic token right after a number must be a metric prefix: a prefix
                // mapped to 1000 turns 5 into 5000, while an unknown one, as in 2x when x is not a
                // prefix, is an error.
                if (position < tokens.size() && TypeHelper.isAlpha(current().getString())) {
                    Token metricPrefixToken = consume();
                    Double foundPrefix = metricPrefixes.get(metricPrefixToken.getString());
                    if (foundPrefix == null) {
                        throw new IllegalTokenException(metricPrefixToken);
                    }
                    metricMul = foundPrefix;
                }
                return new Literal(new DoubleHolder(Double.parseDouble(str) * metricMul));
            }
            throw new IllegalTokenException(token);
        }

        private List<Node> parseArguments(String closingToken) {
            List<Node> arguments = new ArrayList<>();
            // An immediate closing token gives an empty list, e.g. f() or []; otherwise the
            // arguments are expressions separated by commas, and a trailing comma fails when
            // parseExpr meets the closing token.
            if (take(closingToken)) {
                return arguments;
            }
            while (true) {
                arguments.add(parseExpr());
                if (take(closingToken)) {
                    return arguments;
                }
                expect(",");
            }
        }

        /**
         * Bounds-checked peek; false past the end.
         */
        private boolean at(String token) {
            if (position < tokens.size() && token.equals(tokens.get(position).getString())) {
                return true;
            }
            return false;
        }

        private boolean take(String token) {
            if (at(token)) {
                position++;
                return true;
            }
            return false;
        }

        private void expect(String token) {
            if (!take(token)) {
                throw new IllegalTokenException(current());
            }
        }

        private Token consume() {
            Token current = current();
            position++;
            return current;
        }

        private Token current() {
            if (position == tokens.size()) {
                // Past the end, returns the token that follows the last one, so end-of-input
                // errors carry a position after the text.
                return tokens.getLast().next();
            }
            return tokens.get(position);
        }
    }

    /**
     * Holds a result supplier and prints it through the supplier's toString.
     */
    static class ParseResult {
        private final Supplier<?> resultSupplier;

        public ParseResult(Supplier<?> resultSupplier) {
            this.resultSupplier = resultSupplier;
        }

        @Override
        public String toString() {
            return resultSupplier.toString();
        }
    }
}
