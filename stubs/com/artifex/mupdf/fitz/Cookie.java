package com.artifex.mupdf.fitz;

/** Stand-in for MuPDF (com.artifex.mupdf.fitz.Cookie): the handle for aborting a run; the stand-in's runs are immediate. */
public class Cookie {

    public void destroy() {
    }
}
