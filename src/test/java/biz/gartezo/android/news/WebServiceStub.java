package biz.gartezo.android.news;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Runs stubs/FumettiWebService.java as the README does, on a catalogue that a test writes, and
 * builds that catalogue's fumetto elements.
 */
public final class WebServiceStub {
	private final Process process;
	public final Path catalogue;

	private WebServiceStub(Process process, Path catalogue) {
		this.process = process;
		this.catalogue = catalogue;
	}

	/** Starts the stand-in on the given catalogue and waits until it answers on its port. */
	public static WebServiceStub start(Path catalogue) throws Exception {
		Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"stubs/FumettiWebService.java", catalogue.toString()).inheritIO().start();
		for (int i = 0; i < 300; i++) {
			try (Socket socket = new Socket("127.0.0.1", 8089)) {
				return new WebServiceStub(process, catalogue);
			} catch (IOException notYet) {
				Thread.sleep(100);
			}
		}
		process.destroy();
		throw new IllegalStateException("stubs/FumettiWebService.java did not start");
	}

	/** Starts the stand-in on a new catalogue of these fumetto elements, beside the stub's images. */
	public static WebServiceStub start(String... fumetti) throws Exception {
		Path dir = Files.createTempDirectory("catalogo");
		for (String image : new String[] {"copertina_rossa.png", "copertina_blu.png", "logo_verde.png", "logo_viola.png"}) {
			Files.copy(Paths.get("stubs", image), dir.resolve(image));
		}
		Path catalogue = dir.resolve("catalogo.xml");
		write(catalogue, fumetti);
		return start(catalogue);
	}

	public static void write(Path catalogue, String... fumetti) throws IOException {
		Path tmp = catalogue.resolveSibling("catalogo.tmp");
		Files.writeString(tmp, "<news>" + String.join("", fumetti) + "</news>");
		Files.move(tmp, catalogue, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}

	/** A comic of publisher 1 (Edizioni Verdi) or 2 (Viola Comics) out on the given day. */
	public static String fumetto(long id, int editore, Calendar uscita, int versione, String titolo) {
		String nome = editore == 1 ? "Edizioni Verdi" : "Viola Comics";
		return "<fumetto><id>" + id + "</id><serie>Serie " + id + "</serie><numero_serie>1</numero_serie>"
				+ "<tipo_numero_serie></tipo_numero_serie><collana>NC</collana><numero_collana></numero_collana>"
				+ "<titolo>" + titolo + "</titolo><descrizione>Descrizione " + id + "</descrizione>"
				+ "<formato>Brossurato</formato><data_uscita>" + new SimpleDateFormat("yyyy-MM-dd").format(uscita.getTime())
				+ "</data_uscita><pagine>96</pagine><prezzo>4,90</prezzo><autori>Autore " + id + "</autori>"
				+ "<contenuto></contenuto><interno>B/N</interno><codice>C" + id + "</codice>"
				+ "<editore>" + nome + "</editore><id_editore>" + editore + "</id_editore>"
				+ "<descrizione_editore>Editore " + editore + "</descrizione_editore>"
				+ "<logo_editore>" + (editore == 1 ? "logo_verde.png" : "logo_viola.png") + "</logo_editore>"
				+ "<logo_height>30</logo_height><logo_width>80</logo_width>"
				+ "<copertina>" + (editore == 1 ? "copertina_rossa.png" : "copertina_blu.png") + "</copertina>"
				+ "<versione>" + versione + "</versione></fumetto>";
	}

	/** The fumetto element with one field set to another value. */
	public static String with(String fumetto, String field, String value) {
		return fumetto.replaceFirst("<" + field + ">[^<]*</" + field + ">", "<" + field + ">" + value + "</" + field + ">");
	}

	public void stop() throws InterruptedException {
		process.destroy();
		process.waitFor();
	}
}
