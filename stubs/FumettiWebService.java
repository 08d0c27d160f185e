/*
 * Stand-in for the comics web service that the strings ws_fumetti and ws_news name: the real
 * service can't be had here. Run with the JDK alone:
 *
 *     java stubs/FumettiWebService.java [catalogue.xml] [port]
 *
 * (defaults: stubs/catalogo.xml, 8089). It listens on 127.0.0.1 and reads the catalogue, a news
 * document of fumetto elements in the feed's own element names, on every request:
 *   /ws_fumetti?settimana=W&anno=Y&versione=V  news with the comics of week W of year Y whose
 *                                               versione is above V, indented
 *   /ws_news?settimana=W&anno=Y&numero=N        news with numnews: that week's comics less N, never
 *                                               below 0
 *   /img/NAME                                   the image file NAME beside the catalogue; the
 *                                               copertina and logo_editore values of the catalogue
 *                                               are such names and are answered as these URLs
 * Weeks are those of data_uscita (yyyy-MM-dd) in java.util.Calendar's WEEK_OF_YEAR and the year
 * that week belongs to, in the Italian calendar of the app's users.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FumettiWebService {

	private final Path catalogue;

	FumettiWebService(Path catalogue) {
		this.catalogue = catalogue;
	}

	public static void main(String[] args) throws IOException {
		Path catalogue = Paths.get(args.length > 0 ? args[0] : "stubs/catalogo.xml");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
		FumettiWebService service = new FumettiWebService(catalogue);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/ws_fumetti", exchange -> service.answer(exchange, service::fumetti));
		server.createContext("/ws_news", exchange -> service.answer(exchange, service::news));
		server.createContext("/img/", service::image);
		server.start();
		System.out.println("FumettiWebService on http://127.0.0.1:" + port + "/ serving " + catalogue);
	}

	interface Answer {
		String build(Map<String, String> query, String base) throws Exception;
	}

	private void answer(HttpExchange exchange, Answer answer) throws IOException {
		try {
			String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/img/";
			send(exchange, 200, "text/xml; charset=utf-8",
					answer.build(query(exchange.getRequestURI().getRawQuery()), base)
							.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void image(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/img/".length());
		Path file = catalogue.toAbsolutePath().getParent().resolve(name).normalize();
		if (name.contains("/") || !Files.isRegularFile(file)) {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 200, "image/png", Files.readAllBytes(file));
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> values = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	/** The catalogue's comics of the week and year in the query. */
	private List<Element> week(Document doc, Map<String, String> query) throws Exception {
		int settimana = Integer.parseInt(query.get("settimana"));
		int anno = Integer.parseInt(query.get("anno"));
		List<Element> found = new ArrayList<>();
		NodeList fumetti = doc.getElementsByTagName("fumetto");
		for (int i = 0; i < fumetti.getLength(); i++) {
			Element fumetto = (Element) fumetti.item(i);
			Calendar cal = Calendar.getInstance(Locale.ITALY);
			cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(text(fumetto, "data_uscita")));
			if (cal.get(Calendar.WEEK_OF_YEAR) == settimana && cal.getWeekYear() == anno) {
				found.add(fumetto);
			}
		}
		return found;
	}

	private String fumetti(Map<String, String> query, String base) throws Exception {
		Document doc = read();
		int versione = Integer.parseInt(query.get("versione"));
		Document answer = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element news = answer.createElement("news");
		answer.appendChild(news);
		for (Element fumetto : week(doc, query)) {
			if (Integer.parseInt(text(fumetto, "versione")) > versione) {
				Element copy = answer.createElement("fumetto");
				for (Node child = fumetto.getFirstChild(); child != null; child = child.getNextSibling()) {
					if (child.getNodeType() == Node.ELEMENT_NODE) {
						String name = child.getNodeName();
						String value = child.getTextContent().trim();
						if (name.equals("copertina") || name.equals("logo_editore")) {
							value = base + value;
						}
						Element field = answer.createElement(name);
						field.setTextContent(value);
						copy.appendChild(field);
					}
				}
				news.appendChild(copy);
			}
		}
		return write(answer);
	}

	private String news(Map<String, String> query, String base) throws Exception {
		int numero = Integer.parseInt(query.get("numero"));
		int numnews = Math.max(0, week(read(), query).size() - numero);
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><news><numnews>" + numnews + "</numnews></news>";
	}

	private Document read() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factory.newDocumentBuilder().parse(catalogue.toFile());
	}

	private static String text(Element fumetto, String name) {
		NodeList nodes = fumetto.getElementsByTagName(name);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}

	private static String write(Document doc) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		StringWriter out = new StringWriter();
		transformer.transform(new DOMSource(doc), new StreamResult(out));
		return out.toString();
	}
}
