package biz.gartezo.android.news;

/**
 * A row of the start screen's week list: a week of a year and its label. Week 0 marks the row that
 * lets the user pick a date.
 */
public class Settimana {
	private int anno;
	private int numero;
	private String labelSettimana;

	public Settimana(int anno, int numero, String labelSettimana) {
		this.anno = anno;
		this.numero = numero;
		this.labelSettimana = labelSettimana;
	}

	public int getAnno() {
		return anno;
	}

	public int getNumero() {
		return numero;
	}

	public String getLabelSettimana() {
		return labelSettimana;
	}
}
