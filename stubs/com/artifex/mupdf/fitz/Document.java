package com.artifex.mupdf.fitz;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;

/** Stand-in for MuPDF (com.artifex.mupdf.fitz.Document): a PDF document, opened with PDFBox. */
public class Document {

    final PDDocument pdf;

    private Document(PDDocument pdf) {
        this.pdf = pdf;
    }

    /** Opens the file; like MuPDF, a file that can't be opened throws a RuntimeException. */
    public static Document openDocument(String filename) {
        try {
            return new Document(PDDocument.load(new File(filename)));
        } catch (IOException e) {
            throw new RuntimeException("cannot open document: " + filename, e);
        }
    }

    public int countPages() {
        return pdf.getNumberOfPages();
    }

    public Page loadPage(int number) {
        return new Page(this, number);
    }

    public void destroy() {
        try {
            pdf.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
