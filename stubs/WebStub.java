// Local stand-in for the outside web sites that some programs read: the miRBase index and entry
// pages and the TarBase target pages (solletro.ShonaMirBase), and pages listing FASTQ links
// (solletro.DownloadsOld). It is not those sites: it builds pages in the layout the programs
// parse from the rows of a small table (webstub.tsv). It answers as an HTTP proxy, so a program
// keeps its own URLs and is started with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
// Start: java stubs/WebStub.java [port (0 = any free one)] [table]; it prints the port it uses.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class WebStub {

	static List<String[]> rows = new ArrayList<String[]>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path table = Path.of(args.length > 1 ? args[1] : "stubs/webstub.tsv");
		for (String line : Files.readAllLines(table))
			if (!line.startsWith("#") && !line.isBlank())
				rows.add((line + "\t").split("\t", -1));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", WebStub::answer);
		server.start();
		System.out.println("WebStub listening on 127.0.0.1:" + server.getAddress().getPort());
	}

	static void answer(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		String page = page(host, uri.getPath(), uri.getQuery() == null ? "" : uri.getQuery());
		byte[] body = (page == null ? "Not found\n" : page).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static String param(String query, String name) {
		for (String pair : query.split("&"))
			if (pair.startsWith(name + "="))
				return pair.substring(name.length() + 1);
		return "";
	}

	static String page(String host, String path, String query) {
		StringBuilder html = new StringBuilder("<html>\n<body>\n<table>\n");
		int n = 0;
		for (String[] row : rows) {
			if (row[0].equals("mirna")) {
				String acc = String.format("MI%07d", ++n);
				if (path.endsWith("mirna_summary.pl"))
					html.append("<tr><td><a href=\"mirna_entry.pl?acc=" + acc + "\">" + row[1] + "</a></td><td><a href=\"mirna_entry.pl?acc="
							+ acc + "\">" + acc + "</a></td></tr>\n");
				else if (path.endsWith("mirna_entry.pl") && param(query, "acc").equals(acc)) {
					html.append("<tr><td>ID</td><td>" + row[1] + "</td></tr>\n");
					if (!row[2].isEmpty())
						html.append("<tr><td>TARBASE:<a href=\"http://tarbase.stub/tarbase_result.php?mirna=" + row[1] + "&amp;org=hsa\">"
								+ row[1] + "</a></td></tr>\n");
				} else if (path.endsWith("tarbase_result.php") && param(query, "mirna").equals(row[1])) {
					html.append("<tr><td style=\"vertical-align:middle;width:300px;;\">Gene</td><td>Species</td></tr>\n");
					for (String target : row[2].split(","))
						html.append("<tr><td style=\"vertical-align:middle;width:300px;;\">" + target + " (hsa)</td><td>Homo sapiens</td></tr>\n");
				}
			} else if (row[0].equals("fastq") && path.equals(row[1])) {
				for (String file : row[2].split(","))
					for (String mate : new String[] { file, file.replace("Rd1", "Rd2") })
						html.append("<tr><td><a href=\"http://" + host + row[1] + mate + "\"/> title=\"" + mate + "\">" + mate + "</a></td></tr>\n");
			}
		}
		return html.length() > 30 ? html.append("</table>\n</body>\n</html>\n").toString() : null;
	}
}
