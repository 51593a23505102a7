// Stand-in for the back end's data: users, OAuth clients, companies, business partners, serialized
// items, call priorities and statuses, diagnostic trees and call requests, read from seed.json and
// kept in memory, where the requests change them (new calls, accepted calls).
package stubserver;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

public class SeedData {

    public Server server;
    public List<Client> clients = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Company> companies = new ArrayList<>();
    public List<Partner> partners = new ArrayList<>();
    public List<Item> items = new ArrayList<>();
    public List<Priority> priorities = new ArrayList<>();
    public List<Status> statuses = new ArrayList<>();
    public List<Tree> trees = new ArrayList<>();
    public List<Call> calls = new ArrayList<>();

    /** Paths and values the server payload hands to the app. */
    public static class Server {
        public String gatewayPath, tenant, authPath, authorizePath, tokenPath, revokePath, callbackUrl,
                environment, version;
        public List<String> scopes;
    }

    public static class Client {
        public String id, secret;
    }

    public static class User {
        public String userName, password, guid, name, employeeId, personId, company;
    }

    public static class Company {
        public String number, description, type;
        public boolean sitesActive, unreachable;
    }

    public static class Partner {
        public String code, name, searchKey, role;
    }

    public static class Item {
        public String item, description;
        public boolean serialized;
        public List<Serial> serials = new ArrayList<>();
    }

    public static class Serial {
        public String serialNumber, description, status;
    }

    public static class Priority {
        public int number;
        public String description;
    }

    public static class Status {
        public String id, description;
    }

    public static class Tree {
        public String item;
        public List<Question> questions = new ArrayList<>();
        public List<Answer> answers = new ArrayList<>();
    }

    public static class Question {
        public String id, text;
        public List<RelatedAnswer> answers = new ArrayList<>();
    }

    /** One answer to a question: a follow-up question, or the expected problem and solution. */
    public static class RelatedAnswer {
        public String answer, followUp, problem, solution, text;
    }

    public static class Answer {
        public String id, text;
    }

    /**
     * A call request. Seeded calls give their date as a month offset from the current month, a day
     * and a time; created holds the resulting UTC date-time, e.g. "2024-05-03T10:05:00Z".
     */
    public static class Call {
        public String id, company, status, problem, comment, item, serial, soldToBP, engineer, solution,
                expectedProblem, expectedSolution, createdBy, created, time;
        public Integer priority;
        public int monthOffset, day = 1;
    }

    /**
     * Reads the seed from the file named by the setting "seed", else from seed.json on the class
     * path, else from stubs/server/seed.json.
     */
    static SeedData load(String path) throws IOException {
        InputStream in;
        if (path != null) {
            in = new FileInputStream(path);
        } else {
            in = SeedData.class.getResourceAsStream("/seed.json");
            if (in == null) {
                in = new FileInputStream(new File("stubs/server/seed.json"));
            }
        }
        try (Reader reader = new InputStreamReader(in, "UTF-8")) {
            SeedData data = new Gson().fromJson(reader, SeedData.class);
            data.dateCalls();
            return data;
        }
    }

    /** Dates the seeded calls; in the current month no call lies after today. */
    private void dateCalls() {
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        for (Call call : calls) {
            if (call.created == null) {
                YearMonth month = YearMonth.from(today).plusMonths(call.monthOffset);
                int day = Math.min(call.day, month.lengthOfMonth());
                if (call.monthOffset == 0) {
                    day = Math.min(day, today.getDayOfMonth());
                }
                call.created = month.atDay(day) + "T" + (call.time != null ? call.time : "09:00:00") + "Z";
            }
        }
    }

    static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    /** Company numbers compare without leading zeros: the app pads "100" to "0100". */
    static boolean sameCompany(String a, String b) {
        return a != null && b != null
                && a.trim().replaceFirst("^0+(?=.)", "").equals(b.trim().replaceFirst("^0+(?=.)", ""));
    }

    User user(String userName) {
        for (User user : users) {
            if (user.userName.equalsIgnoreCase(userName == null ? "" : userName.trim())) return user;
        }
        return null;
    }

    Client client(String id) {
        for (Client client : clients) {
            if (client.id.equals(id)) return client;
        }
        return null;
    }

    Company company(String number) {
        for (Company company : companies) {
            if (sameCompany(company.number, number)) return company;
        }
        return null;
    }




    Tree tree(String item) {
        for (Tree tree : trees) {
            if (tree.item.equalsIgnoreCase(item.trim())) return tree;
        }
        return null;
    }

    /** The call with this id; with a company, only a call of that company. */
    public Call call(String company, String id) {
        for (Call call : calls) {
            if (call.id.equals(id) && (company == null || sameCompany(call.company, company))) return call;
        }
        return null;
    }

    /** The number after the highest call id, with that id's prefix: CL000107 after CL000106. */
    String nextCallId() {
        int highest = 0;
        String prefix = "CL";
        for (Call call : calls) {
            int number = Integer.parseInt(call.id.replaceAll("\\D", ""));
            if (number >= highest) {
                highest = number;
                prefix = call.id.replaceAll("\\d+$", "");
            }
        }
        return String.format("%s%06d", prefix, highest + 1);
    }

    /** The priority a call created without one gets: the last of the seeded priorities. */
    Integer defaultPriority() {
        return priorities.isEmpty() ? null : priorities.get(priorities.size() - 1).number;
    }
}
