package biz.gartezo.android.news;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rules of Fumetto.getLabelElenco, the label of each comic in the week's list. */
public class FumettoTest {

	private static Fumetto fumetto(String collana, String numeroCollana, String serie, String numeroSerie,
			String titolo, String formato, int pagine, String interno, String prezzo) {
		return new Fumetto(1, serie, pagine, titolo, "Descrizione", prezzo, null, "Edizioni Verdi", numeroSerie,
				formato, null, collana, numeroCollana, "Autore", "C1", "Contenuto", "di 24", interno, 1, "N", 1);
	}

	@Test
	public void collanaAndSerieLines() {
		assertEquals("X N.3\nS N.2 di 24: T\nC1\nF, 96pp, B/N\n\u20AC 4,90\n",
				fumetto("X", "3", "S", "2", "T", "F", 96, "B/N", "4,90").getLabelElenco(true));
		assertEquals("X\nS N.2 di 24\nC1\nF, 96pp, B/N\n\u20AC 4,90\n",
				fumetto("X", "", "S", "2", "", "F", 96, "B/N", "4,90").getLabelElenco(true));
		// NC drops the collana line; a serie without number shows the title alone, or an empty line
		assertEquals("T\nC1\nF, 96pp, B/N\n\u20AC 4,90\n",
				fumetto("NC", "", "S", "", "T", "F", 96, "B/N", "4,90").getLabelElenco(true));
		assertEquals("\nC1\nF, 96pp, B/N\n\u20AC 4,90\n",
				fumetto("NC", "", "S", "", "", "F", 96, "B/N", "4,90").getLabelElenco(true));
		// NS shows the title alone, and nothing without one
		assertEquals("T\nC1\nF, 96pp, B/N\n\u20AC 4,90\n",
				fumetto("NC", "", "NS", "", "T", "F", 96, "B/N", "4,90").getLabelElenco(true));
		assertEquals("C1\nF, 96pp, B/N\n\u20AC 4,90\n",
				fumetto("NC", "", "NS", "", "", "F", 96, "B/N", "4,90").getLabelElenco(true));
	}

	@Test
	public void formatoPagesAndInternoLine() {
		// pagine 0 leaves out the pages, NF the formato, an empty interno the interno
		assertEquals("F, B/N", line("F", 0, "B/N"));
		assertEquals("F", line("F", 0, ""));
		assertEquals("F, 96pp", line("F", 96, ""));
		assertEquals("96pp, B/N", line("NF", 96, "B/N"));
		assertEquals("96pp", line("NF", 96, ""));
		assertEquals("B/N", line("NF", 0, "B/N"));
		assertEquals("", line("NF", 0, ""));
	}

	private static String line(String formato, int pagine, String interno) {
		return fumetto("NC", "", "NS", "", "", formato, pagine, interno, "").getLabelElenco(true)
				.replace("C1\n", "").replace("\n", "");
	}

	@Test
	public void fullLabelAddsContenutoAutoriAndDescrizioneLast() {
		assertEquals("S N.2 di 24: T\nContenuto\ndi Autore\nC1\nF, 96pp\n\u20AC 4,90\nDescrizione",
				fumetto("NC", "", "S", "2", "T", "F", 96, "", "4,90").getLabelElenco(false));
	}
}
