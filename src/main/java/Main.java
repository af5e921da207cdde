/*
 * Runs a day-by-day simulation of several school libraries from standard input: it reads each
 * school's catalogue, then a list of dated reader commands. Dates become day-of-year numbers.
 * Whenever a command's date moves past the last processed day, every day in between is simulated
 * in turn: pending reservations are met by ordering new books or borrowing from another school,
 * inter-library shipments go out dated the previous day and arrive on the current day, and each
 * library runs its two helpTryToSort passes. Static lists hold today's reservations and queued
 * return shipments, reached through the public static methods. After the last command, one
 * outbound-only transport step runs.
 */
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Scanner;

public class Main {
    /**
     * School name to its index in libraries, filled in input order; every lookup by school name
     * goes through this map.
     */
    private static HashMap<String, Integer> libraryHash = new HashMap<>();
    private static ArrayList<Library> libraries = new ArrayList<>();
    /**
     * Reservations collected during the day through getTodayReserve; processTodayTranSport
     * consumes and clears them.
     */
    private static ArrayList<ReserveRequest> todayReserve = new ArrayList<>();
    /**
     * Shipments queued by generateTransportRequest with no reader attached; they go out and arrive
     * at the next day step, then the list is cleared.
     */
    private static ArrayList<TransportBookRequest> transportBookRequests = new ArrayList<>();
    /**
     * Reset to false at the start of each simulated day; other code reads and sets it through the
     * accessors below.
     */
    private static boolean todayIsChecked = false;

    public static ArrayList<ReserveRequest> getTodayReserve() {
        return todayReserve;
    }

    public static void setTodayIsChecked(boolean todayIsChecked) {
        Main.todayIsChecked = todayIsChecked;
    }

    public static boolean isTodayIsChecked() {
        return todayIsChecked;
    }

    public static void main(String[] args) {
        Scanner scanner = new Scanner(System.in);
        inputSchoolAndBook(scanner);
        int m = scanner.nextInt();
        int lastData = 0;
        for (int i = 0; i < m; i++) {
            String data = scanner.next();
            String[] datas = data.split("-");
            int month = Integer.parseInt(datas[1]);
            // The third date part carries one trailing character after the day, which substring
            // drops: "[2023-03-05]" splits into month "03" and "05]", giving day 5.
            int day = Integer.parseInt(datas[2].substring(0, datas[2].length() - 1));
            int nowData = dataTran(month, day);
            // Commands on the same date share one day step; a later date runs every day from
            // lastData+1 through nowData, including days with no command.
            if (nowData != lastData) {
                for (int j = lastData + 1; j <= nowData; j++) {
                    todayIsChecked = false;
                    int tmpMonth = getMonth(j);
                    int tmpDay = getDay(j, tmpMonth);
                    int tmpLastMonth = getMonth(j - 1);
                    int tmpLastDay = getDay(j - 1, tmpLastMonth);
                    // Transport and reservation handling for day j comes before sorting; outgoing
                    // shipments use day j-1's date and arrivals day j's. For j = 1 the previous
                    // day is day 0, which getMonth and getDay turn into month 0, day 0.
                    processTodayTranSport(tmpMonth, tmpDay, tmpLastMonth, tmpLastDay, true);
                    for (Library library : libraries) {
                        library.helpTryToSort(j, tmpMonth, tmpDay, library.getReaders(), true);
                    }
                    // Every library finishes the pass with true before any library runs the pass
                    // with false.
                    for (Library library : libraries) {
                        library.helpTryToSort(j, tmpMonth, tmpDay, library.getReaders(), false);
                    }
                }
                lastData = nowData;
            }
            String message = scanner.next();
            datas = message.split("-");
            int stu = Integer.parseInt(datas[1]);
            String schoolName = datas[0];
            // The school name must be one read by inputSchoolAndBook, since the index comes from
            // libraryHash.
            Library library = libraries.get(libraryHash.get(schoolName));
            HashMap<Integer, Reader> readers = library.getReaders();
            // Readers are created the first time a student ID appears for a school, using that
            // library's service machine, administrators and name.
            if (!readers.containsKey(stu)) {
                Reader reader = new Reader(stu, library.getServiceMachine(), library.getBorrowBackAdministrator(), library.getReservationAdministrator(), library.getName());
                readers.put(stu, reader);
            }
            Reader reader = readers.get(stu);
            String command = scanner.next();
            String bookType = scanner.next();
            // Borrowing goes through the library; smearing, losing and returning go through the
            // reader, and any command other than the first three is treated as a return.
            if (command.equals("borrowed")) {
                library.helpBorrowBooks(bookType, month, day, stu);
            } else if (command.equals("smeared")) {
                reader.smeareBook(bookType);
            } else if (command.equals("lost")) {
                reader.lostBook(bookType, month, day);
            } else {
                reader.returnBook(bookType, month, day);
            }
        }
        processLastTime(lastData);
    }

    /**
     * Runs only the outbound half of the transport step for the day after lastData: shipments
     * print with lastData's date, and with the flag false nothing is received or lent.
     */
    public static void processLastTime(int lastData) {
        int tmpMonth = getMonth(lastData + 1);
        int tmpDay = getDay(lastData + 1, tmpMonth);
        int tmpLastMonth = getMonth(lastData);
        int tmpLastDay = getDay(lastData, tmpLastMonth);
        processTodayTranSport(tmpMonth, tmpDay, tmpLastMonth, tmpLastDay, false);
    }

    /**
     * Each school gives its name and book count n, then n entries of book token, copy count and
     * permission token. Type A stores only the shelf count and ignores its permission token; B and
     * C also record the permission and the starting total owned.
     */
    public static void inputSchoolAndBook(Scanner scanner) {
        int t = scanner.nextInt();
        for (int i = 0; i < t; i++) {
            String schoolName = scanner.next();
            int n = scanner.nextInt();
            Library library = new Library(schoolName);
            libraryHash.put(schoolName, i);
            libraries.add(library);
            for (int j = 0; j < n; j++) {
                String bookType = scanner.next();
                int copies = scanner.nextInt();
                String[] arr = bookType.split("-");
                String permission = scanner.next();
                if (arr[0].equals("A")) {
                    library.getBookAInLibrary().put(Integer.parseInt(arr[1]), copies);
                } else if (arr[0].equals("B")) {
                    library.getBookBInLibrary().put(Integer.parseInt(arr[1]), copies);
                    library.getBookBPermission().put(Integer.parseInt(arr[1]), getPermission(permission));
                    library.getBookBTotalHave().put(Integer.parseInt(arr[1]), copies);
                } else {
                    library.getBookCInLibrary().put(Integer.parseInt(arr[1]), copies);
                    library.getBookCPermission().put(Integer.parseInt(arr[1]), getPermission(permission));
                    library.getBookCTotalHave().put(Integer.parseInt(arr[1]), copies);
                }
            }
        }
    }

    /**
     * Day-of-year in a 365-day year with February at 28 days: March 5 sums 31 + 28 and adds 5,
     * giving 64. Day 0 gives the number of days before the month.
     */
    public static int dataTran(int month, int day) {
        int ans = 0; // days in the months before the given month
        for (int i = 1; i < month; i++) {
            ans = addDaysOfMonth(ans, i);
        }
        ans += day;
        return ans;
    }

    /**
     * Adds whole months until the running total reaches data: for 64 the totals go 31, 59, 90,
     * stopping with i at 4, so it returns 3. Data 0 returns 0.
     */
    public static int getMonth(int data) {
        int ans = 0;
        int i = 1;
        while (ans < data) {
            ans = addDaysOfMonth(ans, i);
            i++;
        }
        return i - 1;
    }

    private static int addDaysOfMonth(int days, int month) {
        if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
            days += 31;
        } else if (month == 4 || month == 6 || month == 9 || month == 11) {
            days += 30;
        } else {
            days += 28;
        }
        return days;
    }

    /**
     * Day within the month, e.g. getDay(64, 3) = 64 - 59 = 5.
     */
    public static int getDay(int data, int month) {
        return data - dataTran(month, 0);
    }

    /**
     * Any token other than exactly "N" grants permission.
     */
    public static boolean getPermission(String permission) {
        return !permission.equals("N");
    }

    /**
     * Per library, today's dedup records are cleared, then its readers' reservations are handled:
     * a reader already holding a B book, or this same C book, is skipped; otherwise the first
     * other school with a permitted shelf copy lends it, or, if none has one, the home library
     * orders a new copy dated the previous day.
     */
    public static void processTodayTranSport(int nowMonth, int nowDay, int lastMonth, int lastDay, boolean flag) {
        ArrayList<TransportBookRequest> requests = new ArrayList<>();
        for (Library needLibrary : libraries) {
            needLibrary.getTodayBookBRecord().clear();
            needLibrary.getTodayBookCRecord().clear();
            for (ReserveRequest reserveRequest : todayReserve) {
                if (libraries.get(libraryHash.get(reserveRequest.getSchool())).equals(needLibrary)) {
                    // All of these are the order books of readers in needLibrary
                    if (checkLegality(reserveRequest, true)) {
                        // These are legal order book
                        Library borrowFromlibrary = checkOtherSchoolRest(reserveRequest);
                        String type = reserveRequest.getBookType();
                        int bookID = reserveRequest.getBookID();
                        int stuID = reserveRequest.getReaderID();
                        Reader reader = needLibrary.getReaders().get(stuID);
                        Book bookBHaved = reader.getBookBHaved();
                        HashMap<Integer, Book> bookCHaved = reader.getBookCHaved();
                        if (borrowFromlibrary == null) {
                            // need manage service to order new book and signPurchaseRequest record
                            needLibrary.helpOrderNewBook(type, bookID, stuID, bookBHaved, bookCHaved, lastMonth, lastDay);
                        } else {
                            // borrow from another library unless the reader already requested this book today
                            if (checkLegality(reserveRequest, false)) {
                                requests.add(borrowFromlibrary.borrowBookByOtherLibrary(needLibrary, bookID, type, reader));
                            }
                        }
                    }
                }
            }
        }
        // Reservations not acted on are dropped as well; none carry over to the next day.
        todayReserve.clear();
        for (TransportBookRequest transportBookRequest : requests) {
            transportBookRequest.getFrom().getManagementService().tranSportBookOut(transportBookRequest, lastMonth, lastDay);
        }
        for (TransportBookRequest transportBookRequest : transportBookRequests) {
            transportBookRequest.getFrom().getManagementService().tranSportBookOut(transportBookRequest, lastMonth, lastDay);
        }
        // Loans arrive with flag 1 so the management service lends them to the reader; queued
        // returns arrive with flag 0 and go into its store.
        if (flag) {
            for (TransportBookRequest transportBookRequest : requests) {
                transportBookRequest.getTo().getManagementService().tranSportBookIn(transportBookRequest, nowMonth,
                        nowDay, 1);
            }
            for (TransportBookRequest transportBookRequest : transportBookRequests) {
                transportBookRequest.getTo().getManagementService().tranSportBookIn(transportBookRequest, nowMonth,
                        nowDay, 0);
            }
            // Both lists are emptied only when shipments arrive, so with a false flag they stay in
            // place.
            requests.clear();
            transportBookRequests.clear();
            // Lending starts only after every library has recorded all of today's arrivals.
            for (Library library : libraries) {
                library.getManagementService().sloveReserveRequest(nowMonth, nowDay);
            }
        }
    }

    /**
     * Returns the first library in input order, skipping the requester's own school, with at least
     * one shelf copy of the B or C book and permission to lend it; any other type, or no match,
     * returns null.
     */
    public static Library checkOtherSchoolRest(ReserveRequest reserveRequest) {
        for (Library library : libraries) {
            if (library.getName().equals(reserveRequest.getSchool())) {
                continue;
            }
            int bookID = reserveRequest.getBookID();
            if (reserveRequest.getBookType().equals("B")) {
                if (library.getBookBInLibrary().containsKey(bookID) && library.getBookBInLibrary().get(bookID) > 0) {
                    if (library.getBookBPermission().get(bookID)) {
                        return library;
                    }
                }
            } else if (reserveRequest.getBookType().equals("C")) {
                if (library.getBookCInLibrary().containsKey(bookID) && library.getBookCInLibrary().get(bookID) > 0) {
                    if (library.getBookCPermission().get(bookID)) {
                        return library;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * The total owned drops for the school the book belongs to, which can differ from the reader's
     * school.
     */
    public static void processLost(Book book) {
        Library library = libraries.get(libraryHash.get(book.getSchoolName()));
        library.changeTotalHave(book.getType(), book.getId(), -1);
    }
    
    /**
     * The shipment carries no reader, so on arrival it goes into the receiving management
     * service's store rather than to a reader.
     */
    public static void generateTransportRequest(String from, String to, Book book, String departFrom) {
        Library fromLibrary = libraries.get(libraryHash.get(from));
        Library toLibrary = libraries.get(libraryHash.get(to));
        transportBookRequests.add(new TransportBookRequest(fromLibrary, toLibrary, book, null, departFrom));
    }

    /**
     * Returns 1 when the gap between the two day numbers exceeds 30 for B or 60 for any other
     * type, else 0; nowDay 45 and haveDay 10 give a gap of 35, so 1 for B and 0 for C.
     */
    public static int checkIfExceedTime(int nowDay, int haveDay, String bookType) {
        if (bookType.equals("B")) {
            if (nowDay - haveDay > 30) {
                return 1;
            }
        } else {
            if (nowDay - haveDay > 60) {
                return 1;
            }
        }
        return 0;
    }
    
    /**
     * With flag true it only checks eligibility: no B book held for type B, otherwise not already
     * holding this C book ID. With flag false it records the request in the library's today maps
     * and rejects repeats: one B per reader per day regardless of ID, one request per C book ID.
     * Because that branch writes state, calling it twice for the same request returns true, then
     * false.
     */
    public static boolean checkLegality(ReserveRequest reserveRequest, boolean flag) {
        Library library = libraries.get(libraryHash.get(reserveRequest.getSchool()));
        Reader reader = library.getReaders().get(reserveRequest.getReaderID());
        
        if (flag) {
            // whether the reader can reserve
            if (reserveRequest.getBookType().equals("B")) {
                return reader.getBookBHaved() == null;
            } else {
                return !reader.getBookCHaved().containsKey(reserveRequest.getBookID());
            }
        } else {
            // check the legality of manage order
            HashMap<Integer, Integer> todayBookBRecord = library.getTodayBookBRecord();
            HashMap<Integer, HashSet<Integer>> todayBookCRecord = library.getTodayBookCRecord();
            if (reserveRequest.getBookType().equals("B")) {
                if (todayBookBRecord.containsKey(reader.getId())) {
                    return false;
                } else {
                    todayBookBRecord.put(reader.getId(), reserveRequest.getBookID());
                    return true;
                }
            } else {
                if (todayBookCRecord.containsKey(reader.getId())) {
                    HashSet<Integer> bookCId = todayBookCRecord.get(reader.getId());
                    if (bookCId.contains(reserveRequest.getBookID())) {
                        return false;
                    } else {
                        bookCId.add(reserveRequest.getBookID());
                        return true;
                    }
                } else {
                    HashSet<Integer> bookCId = new HashSet<>();
                    bookCId.add(reserveRequest.getBookID());
                    todayBookCRecord.put(reader.getId(), bookCId);
                    return true;
                }
            }
        }
    }

}
