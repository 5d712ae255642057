package com.quatatec.couponservice.common.utils;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;

/**
 * JSON conversion for the whole service. Unknown properties are ignored when reading (message
 * bodies carry more fields than the receiving classes, and fastjson output adds some). Dates are
 * written as epoch milliseconds and read from milliseconds or from text such as
 * "yyyy-MM-dd HH:mm:ss". Failures throw IllegalArgumentException; null or blank text reads as null.
 */
public final class JacksonUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .registerModule(new SimpleModule().addDeserializer(Date.class, new LenientDateDeserializer()));

    private JacksonUtil() {
    }

    public static String bean2Json(Object bean) {
        try {
            return MAPPER.writeValueAsString(bean);
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot write JSON: " + e.getMessage(), e);
        }
    }

    public static String list2Json(List<?> list) {
        return bean2Json(list);
    }

    public static <T> T json2Obj(String json, Class<T> clazz) {
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            return MAPPER.readValue(json, clazz);
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read " + clazz.getSimpleName() + " from JSON: " + e.getMessage(), e);
        }
    }

    /** Same as {@link #json2Obj}; both names are in use. */
    public static <T> T json2Objs(String json, Class<T> clazz) {
        return json2Obj(json, clazz);
    }

    public static <T> List<T> json2List(String json, Class<T> elementClass) {
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            return MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(List.class, elementClass));
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read a list of " + elementClass.getSimpleName() + " from JSON: " + e.getMessage(), e);
        }
    }

    /** Reads epoch milliseconds, or date text in any format hutool's DateUtil.parse knows. */
    static class LenientDateDeserializer extends JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
            if (p.currentToken() == JsonToken.VALUE_NUMBER_INT) {
                return new Date(p.getLongValue());
            }
            String text = p.getValueAsString();
            if (StringUtils.isBlank(text)) {
                return null;
            }
            if (StringUtils.isNumeric(text)) {
                return new Date(Long.parseLong(text));
            }
            try {
                return new Date(cn.hutool.core.date.DateUtil.parse(text).getTime());
            } catch (RuntimeException e) {
                return (Date) ctxt.handleWeirdStringValue(Date.class, text, "not a date: %s", e.getMessage());
            }
        }
    }
}
