// Stand-in for the ERP's SOAP web services under <gateway>/<tenant>/LN/c4ws/services/<service>:
// CallRequest_WT (Show, Create, Accept), SerializedItem_v3, SerializedServiceItem_V2,
// BusinessPartner_v3 and Company (List), DiagnosticTree_WT (Show). Replies use the unprefixed
// element names the app reads; errors are SOAP faults carrying a faultstring.
package stubserver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

class ErpServices {

    static final List<String> SERVICES = Arrays.asList("CallRequest_WT", "SerializedItem_v3",
            "SerializedServiceItem_V2", "BusinessPartner_v3", "Company", "DiagnosticTree_WT");

    /** A SOAP fault; its message is the faultstring. */
    static class Fault extends Exception {
        Fault(String message) {
            super(message);
        }
    }

    private final SeedData data;

    ErpServices(SeedData data) {
        this.data = data;
    }

    /** Answers one request to a service of SERVICES with the reply envelope. */
    String handle(String service, byte[] body, SeedData.User user) throws Fault {
        Element envelope;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
            envelope = document.getDocumentElement();
        } catch (Exception e) {
            throw new Fault("Malformed request: " + e.getMessage());
        }
        Element operation = firstChild(find(envelope, "Body"));
        String name = operation == null ? "" : localName(operation);
        String key = service + "." + name;
        if (key.equals("Company.List")) {
            return list(service, operation);
        }
        SeedData.Company company = company(envelope, user);
        switch (key) {
            case "CallRequest_WT.Show":
                return show(operation, company, user);
            case "CallRequest_WT.Create":
                return create(operation, company, user);
            case "CallRequest_WT.Accept":
                return accept(operation, company);
            case "DiagnosticTree_WT.Show":
                return diagnosticTree(operation);
            case "SerializedItem_v3.List":
            case "SerializedServiceItem_V2.List":
            case "BusinessPartner_v3.List":
                return list(service, operation);
            default:
                throw new Fault("Operation " + name + " is not available in service " + service);
        }
    }

    /** The company of the Activation header, else the user's own. */
    private SeedData.Company company(Element envelope, SeedData.User user) throws Fault {
        String number = text(find(find(find(envelope, "Header"), "Activation"), "company"));
        if (number.isEmpty()) {
            number = user.company;
        }
        SeedData.Company company = data.company(number);
        if (company == null) {
            throw new Fault("Company " + number + " does not exist");
        }
        if (company.unreachable) {
            throw new Fault("createManagedConnection failed");
        }
        return company;
    }

    /** The header, status and priority definitions, and the calls of one month. */
    private String show(Element operation, SeedData.Company company, SeedData.User user) throws Fault {
        Element request = find(operation, "CallRequest_WT");
        YearMonth current = YearMonth.now(ZoneOffset.UTC);
        int year = number(text(find(request, "Year")), current.getYear());
        int month = number(text(find(request, "Month")), current.getMonthValue());
        if (month < 1 || month > 12) {
            throw new Fault("Month " + month + " is not valid");
        }
        YearMonth shown = YearMonth.of(year, month);
        Xml xml = new Xml().open("ShowResponse").open("DataArea").open("CallRequest_WT")
                .el("UserName", user.userName).el("Company", company.number)
                .el("CompanyDescription", company.description).el("Month", month).el("Year", year)
                .el("MonthDescription", shown.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + year)
                .el("EmployeeID", user.employeeId).el("EmployeeName", user.name);
        for (SeedData.Status status : data.statuses) {
            xml.open("CallStatus").el("ID", status.id).el("Description", status.description).close("CallStatus");
        }
        for (SeedData.Priority priority : data.priorities) {
            xml.open("CallPriority").el("PriorityNumber", priority.number)
                    .el("PriorityDescription", priority.description).close("CallPriority");
        }
        for (SeedData.Call call : data.calls) {
            if (SeedData.sameCompany(call.company, company.number) && call.created.startsWith(shown.toString())) {
                call(xml, call);
            }
        }
        return xml.close("CallRequest_WT").close("DataArea").close("ShowResponse").envelope();
    }

    /** Registers a new call; problem and comment are required, a call without priority gets the default. */
    private String create(Element operation, SeedData.Company company, SeedData.User user) throws Fault {
        Element request = find(find(operation, "DataArea"), "Call");
        SeedData.Call call = new SeedData.Call();
        call.problem = text(find(request, "ProblemDescription"));
        call.comment = text(find(request, "Comment"));
        if (call.problem.isEmpty() || call.comment.isEmpty()) {
            throw new Fault("Problem description and comment are mandatory");
        }
        String priority = text(find(request, "Priority"));
        call.priority = priority.isEmpty() ? data.defaultPriority() : number(priority, 0);
        call.item = emptyToNull(text(find(request, "Item")));
        call.serial = emptyToNull(text(find(request, "SerialNumber")));
        call.soldToBP = emptyToNull(text(find(request, "SoldToBP")));
        call.expectedProblem = emptyToNull(text(find(request, "ExpectedProblem")));
        call.expectedSolution = emptyToNull(text(find(request, "ExpectedSolution")));
        call.id = data.nextCallId();
        call.company = company.number;
        call.status = "regist";
        call.created = SeedData.now();
        call.createdBy = user.userName;
        data.calls.add(call);
        return reply("CreateResponse", call);
    }

    /** Accepts the solution of a solved call. */
    private String accept(Element operation, SeedData.Company company) throws Fault {
        String id = text(find(operation, "CallID"));
        SeedData.Call call = data.call(company.number, id);
        if (call == null) {
            throw new Fault("Call request " + id + " does not exist in company " + company.number);
        }
        if (!"solved".equals(call.status)) {
            throw new Fault("Call request " + id + " is not solved, so its solution cannot be accepted");
        }
        call.status = "accept";
        return reply("AcceptResponse", call);
    }

    private String reply(String name, SeedData.Call call) {
        Xml xml = new Xml().open(name).open("DataArea").open("CallRequest_WT");
        call(xml, call);
        return xml.close("CallRequest_WT").close("DataArea").close(name).envelope();
    }

    private static void call(Xml xml, SeedData.Call call) {
        xml.open("Call").el("CallID", call.id).el("Status", call.status).el("Priority", call.priority)
                .el("CreationDate", call.created).el("SoldToBP", call.soldToBP).el("Item", call.item)
                .el("SerialNumber", call.serial).el("ProblemDescription", call.problem)
                .el("Comment", call.comment).el("SupportEngineer", call.engineer)
                .el("SolutionText", call.solution).close("Call");
    }

    /** The questions and answers of an item's diagnostic tree. */
    private String diagnosticTree(Element operation) throws Fault {
        String code = text(find(find(operation, "DataArea"), "Item"));
        SeedData.Tree tree = code.isEmpty() ? null : data.tree(code);
        if (tree == null) {
            throw new Fault("No diagnostic tree found for item " + code);
        }
        Xml xml = new Xml().open("ShowResponse").open("DataArea").open("DiagnosticTree_WT").el("Item", tree.item);
        for (SeedData.Question question : tree.questions) {
            xml.open("Question").el("QuestionID", question.id).el("QuestionString", question.text).open("RelatedAnswers");
            for (SeedData.RelatedAnswer answer : question.answers) {
                xml.open("RelatedAnswer").el("RelatedAnswerID", answer.answer).el("FollowUpQuestion", answer.followUp)
                        .el("ExpectedProblem", answer.problem).el("ExpectedSolution", answer.solution)
                        .el("DiagnosticText", answer.text).close("RelatedAnswer");
            }
            xml.close("RelatedAnswers").close("Question");
        }
        for (SeedData.Answer answer : tree.answers) {
            xml.open("Answer").el("AnswerID", answer.id).el("AnswerString", answer.text).close("Answer");
        }
        return xml.close("DiagnosticTree_WT").close("DataArea").close("ShowResponse").envelope();
    }

    /** The records of a service that pass the request's Filter, with its selected attributes. */
    private String list(String service, Element operation) throws Fault {
        Element control = find(operation, "ControlArea");
        List<String> selection = new ArrayList<>();
        Element selectionElement = find(control, "Selection");
        for (Element attribute : children(selectionElement)) {
            selection.add(text(attribute));
        }
        Element filter = find(control, "Filter");
        Xml xml = new Xml().open("ListResponse").open("DataArea");
        for (Map<String, Object> record : records(service)) {
            if (filter == null || matchesAll(children(filter), record)) {
                write(xml, service, record, selection);
            }
        }
        return xml.close("DataArea").close("ListResponse").envelope();
    }

    /** A service's records as attribute maps; a nested list holds a group such as serial numbers. */
    private List<Map<String, Object>> records(String service) {
        List<Map<String, Object>> records = new ArrayList<>();
        if (service.equals("Company")) {
            for (SeedData.Company c : data.companies) {
                records.add(record("CompanyNumber", c.number, "CompanyDescription", c.description,
                        "CompanyType", c.type, "IsSitesActive", String.valueOf(c.sitesActive)));
            }
        } else if (service.equals("BusinessPartner_v3")) {
            for (SeedData.Partner p : data.partners) {
                records.add(record("businessPartnerCode", p.code, "name", p.name, "searchKey", p.searchKey,
                        "businessPartnerRole", p.role));
            }
        } else if (service.equals("SerializedItem_v3")) {
            for (SeedData.Item item : data.items) {
                Map<String, Object> record = record("item", item.item, "itemDescription", item.description,
                        "serializedInServiceIndicator", item.serialized ? "yes" : "no");
                List<Map<String, Object>> serials = new ArrayList<>();
                for (SeedData.Serial serial : item.serials) {
                    serials.add(record("serviceSerialNumber", serial.serialNumber, "serialStatus", serial.status));
                }
                record.put("ServiceSerialNumber", serials);
                records.add(record);
            }
        } else if (service.equals("SerializedServiceItem_V2")) {
            for (SeedData.Item item : data.items) {
                for (SeedData.Serial serial : item.serials) {
                    records.add(record("item", item.item, "itemDescription", item.description,
                            "serialNumber", serial.serialNumber, "serialNumberDescription", serial.description,
                            "serialStatus", serial.status));
                }
            }
        }
        return records;
    }

    private static Map<String, Object> record(String... keysAndValues) {
        Map<String, Object> record = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            record.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return record;
    }

    private static boolean matchesAll(List<Element> expressions, Map<String, Object> record) throws Fault {
        for (Element expression : expressions) {
            if (!matches(expression, record)) return false;
        }
        return true;
    }

    /** Evaluates a LogicalExpression (and, or) or a ComparisonExpression (eq, like). */
    @SuppressWarnings("unchecked")
    private static boolean matches(Element expression, Map<String, Object> record) throws Fault {
        if (localName(expression).equals("LogicalExpression")) {
            String operator = text(find(expression, "logicalOperator")).toLowerCase(Locale.ROOT);
            List<Element> operands = new ArrayList<>();
            for (Element child : children(expression)) {
                if (!localName(child).equals("logicalOperator")) operands.add(child);
            }
            if (operator.equals("and")) return matchesAll(operands, record);
            if (!operator.equals("or")) throw new Fault("Logical operator " + operator + " is not supported");
            for (Element operand : operands) {
                if (matches(operand, record)) return true;
            }
            return false;
        }
        if (!localName(expression).equals("ComparisonExpression")) {
            throw new Fault("Filter element " + localName(expression) + " is not supported");
        }
        String operator = text(find(expression, "comparisonOperator")).toLowerCase(Locale.ROOT);
        String attribute = text(find(expression, "attributeName"));
        String expected = text(find(expression, "instanceValue"));
        int dot = attribute.lastIndexOf('.');
        if (dot > 0 && record.get(attribute.substring(0, dot)) instanceof List) {
            // An attribute of a nested group matches when one of the group's entries matches.
            for (Map<String, Object> entry : (List<Map<String, Object>>) record.get(attribute.substring(0, dot))) {
                if (compare(operator, (String) entry.get(attribute.substring(dot + 1)), expected)) return true;
            }
            return false;
        }
        Object value = record.get(attribute.substring(dot + 1));
        return compare(operator, value instanceof String ? (String) value : null, expected);
    }

    private static boolean compare(String operator, String value, String expected) throws Fault {
        if (operator.equals("eq")) return expected.equalsIgnoreCase(value);
        if (!operator.equals("like")) throw new Fault("Comparison operator " + operator + " is not supported");
        // % stands for any text: "%AB%" becomes .*\QAB\E.*
        String[] parts = expected.split("%", -1);
        StringBuilder regex = new StringBuilder(Pattern.quote(parts[0]));
        for (int i = 1; i < parts.length; i++) {
            regex.append(".*").append(Pattern.quote(parts[i]));
        }
        return value != null && Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL)
                .matcher(value).matches();
    }

    /** One record with the attributes named by the selection; another group's ones nest per entry. */
    @SuppressWarnings("unchecked")
    private static void write(Xml xml, String service, Map<String, Object> record, List<String> selection) {
        xml.open(service);
        Map<String, List<String>> groups = new LinkedHashMap<>();
        for (String attribute : selection) {
            int dot = attribute.lastIndexOf('.');
            String group = attribute.substring(0, Math.max(dot, 0));
            String key = attribute.substring(dot + 1);
            if (group.equals(service) && record.get(key) instanceof String) {
                xml.el(key, record.get(key));
            } else if (record.get(group) instanceof List) {
                if (!groups.containsKey(group)) groups.put(group, new ArrayList<String>());
                groups.get(group).add(key);
            }
        }
        for (Map.Entry<String, List<String>> group : groups.entrySet()) {
            for (Map<String, Object> entry : (List<Map<String, Object>>) record.get(group.getKey())) {
                xml.open(group.getKey());
                for (String key : group.getValue()) {
                    xml.el(key, entry.get(key));
                }
                xml.close(group.getKey());
            }
        }
        xml.close(service);
    }

    static String fault(String message) {
        return new Xml().open("S:Fault").el("faultcode", "S:Server").el("faultstring", message)
                .close("S:Fault").envelope();
    }

    private static int number(String text, int otherwise) throws Fault {
        try {
            return text.isEmpty() ? otherwise : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new Fault("Value " + text + " is not a number");
        }
    }

    private static String emptyToNull(String text) {
        return text.isEmpty() ? null : text;
    }

    private static String localName(Node node) {
        String name = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
        return name.substring(name.indexOf(':') + 1);
    }

    private static List<Element> children(Element parent) {
        List<Element> children = new ArrayList<>();
        for (Node child = parent == null ? null : parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) children.add((Element) child);
        }
        return children;
    }

    private static Element firstChild(Element parent) {
        List<Element> children = children(parent);
        return children.isEmpty() ? null : children.get(0);
    }

    /** The first descendant element with this local name, depth first; null when there is none. */
    private static Element find(Element parent, String name) {
        for (Element child : children(parent)) {
            if (localName(child).equals(name)) return child;
            Element found = find(child, name);
            if (found != null) return found;
        }
        return null;
    }

    /** The trimmed text of an element, "" for none. */
    private static String text(Element element) {
        return element == null ? "" : element.getTextContent().trim();
    }

    /** Builds a reply; el leaves out null values and escapes text. */
    private static class Xml {
        private final StringBuilder sb = new StringBuilder();

        Xml open(String name) {
            sb.append('<').append(name).append('>');
            return this;
        }

        Xml close(String name) {
            sb.append("</").append(name).append('>');
            return this;
        }

        Xml el(String name, Object value) {
            if (value != null) {
                open(name);
                sb.append(String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
                close(name);
            }
            return this;
        }

        String envelope() {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
                    + sb + "</S:Body></S:Envelope>";
        }
    }
}
