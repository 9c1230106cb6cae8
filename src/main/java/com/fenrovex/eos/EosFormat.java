package com.fenrovex.eos;

/**
 * Lists the file formats, with EOS_FORMAT_UNKNOWN first.
 */
public enum EosFormat {
    EOS_FORMAT_UNKNOWN,
    EOS_FORMAT_JPEG,
    EOS_FORMAT_CR2,
    EOS_FORMAT_CR3,
    EOS_FORMAT_CRW,
    EOS_FORMAT_HDR_CR3,
    EOS_FORMAT_HEIF,
    EOS_FORMAT_AVI,
    EOS_FORMAT_MOV,
    EOS_FORMAT_MP4,
    EOS_FORMAT_CRM,
    EOS_FORMAT_WAV,
    EOS_FORMAT_XML,
}
